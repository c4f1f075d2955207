/*
 * Carries the screen size and the result listener that a menu page hands its panel to when
 * enabled; only the listener is read back.
 */
package app.menu2;

import app.overlay2.ResultListener;

public class ScreenHolder{

    private int width;
    private int height;
    private ResultListener screen;

    public ScreenHolder(int width, int height, ResultListener screen){
        this.width=width;
        this.height=height;
        this.screen=screen;
    }

    public ResultListener getScreen(){
        return screen;
    }
}
