package app.ui;

import javax.microedition.lcdui.a0_2;

/**
 * A text item shown with the given visualisation.
 */
public class ActionLabel extends a0_2 {

	public ActionLabel(final String text, final Visualisation visualisation) {
		super(text);
		setVisualMode(visualisation);
	}

}
