/*
 * Tracks which screen the app last put on the DisplayManager and routes screen changes through it.
 * setCurrent chooses by argument type: a Displayable is shown directly, an unlocked
 * BaseCanvasLayer is detached and its root layer shown, and anything else brings back
 * AppController.instance.currentScreen. The recorded screen is what setTickerText edits, so ticker
 * changes follow the latest setCurrent or setCurrentWithTransition call, while getCurrent asks the
 * manager directly.
 */
package app.ui3;

import app.ui.FlagListener;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.Canvas;

/**
 * Wraps a DisplayManager and remembers the displayable that was last made current.
 */
public class DisplayController {

    public DisplayManager displayable;
    /**
     * Seeded from the manager in the constructor and replaced by each setter, so it can differ
     * from getCurrent if the screen is changed elsewhere.
     */
    Displayable current;

    private FlagListener stateListener;

    DisplayController(DisplayManager disp) {
        this.displayable = disp;
        this.current = disp.getCurrent();
        if (this.displayable instanceof FlagListener) {
            this.stateListener = (FlagListener) this.displayable;
        }
    }

    public Displayable getCurrent() {
        return this.displayable.getCurrent();
    }

    public DisplayManager getDisplayable() {
        return this.displayable;
    }

    public void setCurrent(Object content) {
        if (content instanceof Displayable) {
            Displayable slot = (Displayable) content;
            this.displayable.setCurrent(slot);
            this.current = slot;
        } else if (content instanceof BaseCanvasLayer && AppController.displayLockCount <= 0) {
            // A layer is taken only while displayLockCount is zero or below; otherwise it falls
            // through to the main-screen branch.
            BaseCanvasLayer layer = (BaseCanvasLayer) content;
            AppController.instance.currentScreen.repaint();
            // The layer is detached from its root before that root is shown and recorded.
            layer.removeFromRoot();
            this.displayable.setCurrent(layer.getRootLayer());
            this.current = layer.getRootLayer();
        } else {
            // Anything else falls back to the application's main screen
            if (this.current != null) {
                // Clears the ticker on the screen being left.
                this.current.setTicker(null);
            }
            this.displayable.setCurrent(AppController.instance.currentScreen);
            this.current = AppController.instance.currentScreen;
        }
    }

    public void setCurrentWithTransition(Alert alert, Displayable content) {
        this.displayable.setCurrentWithNext(alert, content);
        // Recorded as current right away, even while the alert is shown, so later ticker changes
        // target content and not the alert.
        this.current = content;
    }

    public void setTickerText(String s) {
        // Nothing happens when no screen is recorded or the recorded one is an Canvas.
        if (this.current != null && !(this.current instanceof Canvas)) {
            if (s != null) {
                this.current.setTicker(new Ticker(s));
            } else {
                this.current.setTicker(null);
            }
        }
    }

    public void setActive(boolean active) {
        // Only forwards when the wrapped DisplayManager also implements FlagListener.
        if (this.stateListener != null) {
            this.stateListener.onFlagChanged(active);
        }
    }
}
