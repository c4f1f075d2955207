/*
 * Declares a toggleable map overlay that renders an image from a map source, heading and size.
 */
package app.maps2;

import app.geo3.MapSource;
import javax.microedition.lcdui.Image;

public interface OverlayLayer {

	boolean isShown();

	Image render(MapSource mapSource, float heading, int width, int height, Image image);

	void setShown(boolean b);

}
