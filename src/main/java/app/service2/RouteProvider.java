/*
 * Returns a Track for Coordinate points, a language and a TravelMode.
 */
package app.service2;

import app.geo2.Coordinate;
import app.track3.Track;

public interface RouteProvider {

	Track request (Coordinate[] points, String language, TravelMode travelMode) throws Exception;
	
}
