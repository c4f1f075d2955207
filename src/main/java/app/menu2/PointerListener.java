/*
 * Input callbacks a menu page receives for pointer presses, hover, scrolling, swipes and keys.
 */
package app.menu2;

import javax.microedition.lcdui.Graphics;

public interface PointerListener  {

    public void onPointerPressed(int x, int y);

    public boolean onPointerReleased(int x, int y);

    public boolean onPointerHover(int x, int y);

    public int getScrollStep(int x, int y);

    public boolean onSwipe(int x1, int y1, int x2, int y2);

    public boolean onKeyPressed(Graphics gr);


}
