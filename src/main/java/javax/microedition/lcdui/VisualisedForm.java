/*
 * Creates a Form with the label, then switches it to the given visual mode.
 */
package javax.microedition.lcdui;

import app.ui.Visualisation;

public class VisualisedForm extends Form {
    public VisualisedForm(String label, Visualisation visual) {
        super( label );
        setVisualMode( visual );
    }
}
