package testing;

import javax.microedition.midlet.MIDlet;

/**
 * The smallest MIDlet: an activity that runs the J2ME port's start-up and screen handling with no
 * application on top.
 */
public class TestMidlet extends MIDlet {
    @Override
    protected void onPauseGame() {
    }

    @Override
    protected void setPaused(boolean paused) {
    }

    @Override
    public void loadUrl(String url) {
    }

    @Override
    public String getStartUrl() {
        return null;
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected void onResumeApp() {
    }
}
