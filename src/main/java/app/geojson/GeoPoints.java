/*
 * Converts a Coordinate to a Mapbox Point, longitude first, without altitude.
 */
package app.geojson;

import app.geo2.Coordinate;

import com.mapbox.geojson.Point;

public final class GeoPoints {

	public static Point toPoint(Coordinate geoPoint) {
		return Point.fromLngLat(geoPoint.getLongitude(), geoPoint.getLatitude());
	}
}
