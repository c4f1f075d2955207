/*
 * Declares lookup of the places at a coordinate, implemented by GeocodeService.
 */
package app.service2;

import app.geo2.Coordinate;

public interface Geocoder {

	Place[] geocode (Coordinate location);
	
}
