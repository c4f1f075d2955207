package javax.microedition.lcdui;

import app.ui.Visualisation;

/**
 * Dialog screen that has a label and starts in the given visualisation mode.
 */
public class z_2 extends a0_2 {
    public z_2(String label, Visualisation visual) {
        super( label );
        setVisualMode( visual );
    }
}
