/*
 * Point shown on the map, with its track, icon, location and key.
 */
package waypoint;

import app.geo2.Coordinate;
import app.poi.Poi;

public interface MapItem {
	Poi getTrack();

	String getIcon();

	Coordinate getLocation();

	String getKey();

	
}
