/*
 * Form titled with the given text whose visual mode is set when it is built.
 */
package app.ui;

import javax.microedition.lcdui.Form;

public class ActionLabel extends Form {

	public ActionLabel(final String text, final Visualisation visualisation) {
		super(text);
		setVisualMode(visualisation);
	}

}
