/*
 * Contract for a map layer: its image data and load state, its scale and zoom, and conversion
 * between coordinates, grid cells and pixels.
 */
package app.geo3;

import app.core.ByteData;
import app.geo2.Coordinate;

public interface MapSource {

	ByteData getImage();
	
	boolean isReady();

	boolean contains2(Coordinate gd);

	boolean isVisible();
	
	boolean isLoading();
	
	boolean appendTo(StringBuilder sb);

	double getScale();

	Coordinate gridToLocation(int gcol, int grow);
    
	boolean isDirty();

	int[] toPixels(Coordinate coordinate, int[] pixel);

	int getZoom();
	
}
