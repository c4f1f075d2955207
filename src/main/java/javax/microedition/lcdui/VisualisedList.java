/*
 * A List whose type combines the visualisation's widget flags with 3, then applies that
 * visualisation mode.
 */
package javax.microedition.lcdui;

import app.ui.Visualisation;
import app.ui.VisualisationUtil;

public class VisualisedList extends List {

	public VisualisedList(String title, Visualisation visualisation) {
		super(title, VisualisationUtil.getWidgetFlags(visualisation) | 3);
		setVisualisationMode(visualisation);
	}

}
