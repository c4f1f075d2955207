package javax.microedition.lcdui;

import app.ui.Visualisation;

/**
 * Dialog screen that has a label and starts in the given visualisation mode.
 */
public class LabeledItem extends DialogScreen {
    public LabeledItem(String label, Visualisation visual) {
        super( label );
        setVisualMode( visual );
    }
}
