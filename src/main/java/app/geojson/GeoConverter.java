/*
 * Converts Mapbox geometry, camera and LatLng values into the app's Coordinate type, and converts
 * a point Feature into a LatLng.
 */
package app.geojson;

import app.geo2.Coordinate;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public final class GeoConverter {

    /**
     * The geometry must be a Point, or the cast throws ClassCastException. Altitude is narrowed to
     * float.
     */
    public static Coordinate toGeoPoint(Geometry point) {
        return new Coordinate(((Point) point).latitude(), ((Point) point).longitude(), (float) ((Point) point).altitude());
    }

    public static Coordinate fromCameraPosition(CameraPosition cameraPosition) {
        return fromLatLng(cameraPosition.target);
    }

    public static Coordinate fromLatLng(LatLng latLng) {
        return new Coordinate(latLng.getLatitude(), latLng.getLongitude(), (float) latLng.getAltitude());
    }

    /**
     * Also requires a Point geometry, and drops the altitude.
     */
    public static LatLng toLatLng(Feature feature) {
        Point point = ((Point) feature.geometry());
        return new LatLng(point.latitude(), point.longitude());
    }
}
