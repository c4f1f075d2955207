package app.maps2;

import app.geo3.MapSource;
import javax.microedition.lcdui.g0_2;

public interface OverlayLayer {

	boolean isShown();

	/**
	 * Returns the layer drawn for this heading and size; image may be reused.
	 */
	g0_2 render(MapSource mapSource, float heading, int width, int height, g0_2 image);

	/**
	 * Sets whether the layer is shown.
	 */
	void setShown(boolean b);

}
