/*
 * Pulls type-specific data out of a Visualisation: the overlay shift, or the widget flags. It
 * yields null or 0 when the argument is null, is another type, or is a withFlags-derived instance.
 */
package app.ui;

import app.core.ViewOptions;

public class VisualisationUtil {
	public static ViewOptions getOverlayShift(Visualisation visualisation) {
		if (visualisation instanceof Visualisation.TransparentOverlay) {
			return ((Visualisation.TransparentOverlay) visualisation).getShift();
		}
		return null;
	}

	public static int getWidgetFlags(Visualisation visualisation) {
		if (visualisation instanceof Visualisation.DisplayAsWidget) {
			return ((Visualisation.DisplayAsWidget) visualisation).getFlags();
		}
		return 0;
	}
}
