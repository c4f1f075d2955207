/*
 * Command subclass whose shorter constructors fill in default layout and flags values and chain to
 * the three-argument constructor.
 */
package app.ui;

import javax.microedition.lcdui.Command;

public class Popup
        extends Command {

    private ToggleListener self = this;

    public Popup(String label, int layout) {
        this(label, layout, 99);
    }

    public Popup(String label) {
        this(label, 8);
    }

    public Popup(String text, int layout, int flags) {
        super(text, layout, flags);
        self.onVisibleChanged(true);
    }
}
