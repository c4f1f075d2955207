// Stand-in for the MapLibre/Mapbox Android map SDK's Projection: not the real renderer; converts between screen pixels and LatLng with Web Mercator around the map's camera.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Only the camera's target, zoom and bearing and the view size are used, and the view size counts
 * as zero when no view is attached. MapLibre's Projection asks its native map instead, which also
 * takes camera tilt and padding into account.
 */
public class Projection {
    private static final double TILE_SIZE = 512.0;
    private static final double MAX_LATITUDE = 85.051128779806604;

    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    // The camera target sits at the centre of the view.
    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        double dx = point.x - map.viewWidth() / 2.0;
        double dy = point.y - map.viewHeight() / 2.0;
        double rad = Math.toRadians(camera.bearing);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double wx = dx * cos - dy * sin;
        double wy = dx * sin + dy * cos;
        double x = mercatorX(camera.target.getLongitude(), worldSize) + wx;
        double y = mercatorY(camera.target.getLatitude(), worldSize) + wy;
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        double wx = mercatorX(latLng.getLongitude(), worldSize) - mercatorX(camera.target.getLongitude(), worldSize);
        double wy = mercatorY(latLng.getLatitude(), worldSize) - mercatorY(camera.target.getLatitude(), worldSize);
        double rad = Math.toRadians(camera.bearing);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double dx = wx * cos + wy * sin;
        double dy = -wx * sin + wy * cos;
        return new PointF((float) (dx + map.viewWidth() / 2.0), (float) (dy + map.viewHeight() / 2.0));
    }

    private static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    private static double mercatorX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private static double mercatorY(double latitude, double worldSize) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * worldSize;
    }
}
