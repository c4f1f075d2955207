// Stand-in for the MapLibre/Mapbox Android map SDK's CameraUpdateFactory: not the real class; builds camera updates that the stand-in map applies at once.
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdateFactory {
    // The default zoom range of the map.
    private static final double MIN_ZOOM = 0.0;
    private static final double MAX_ZOOM = 25.5;

    private CameraUpdateFactory() {
    }

    // Bearing in degrees, normalised to [0, 360).
    public static CameraUpdate bearingTo(double bearing) {
        double normalised = ((bearing % 360.0) + 360.0) % 360.0;
        return current -> new CameraPosition(current.target, current.zoom, normalised);
    }

    public static CameraUpdate zoomIn() {
        return current -> new CameraPosition(current.target, clampZoom(current.zoom + 1.0), current.bearing);
    }

    public static CameraUpdate zoomOut() {
        return current -> new CameraPosition(current.target, clampZoom(current.zoom - 1.0), current.bearing);
    }

    public static CameraUpdate zoomTo(double zoom) {
        return current -> new CameraPosition(current.target, clampZoom(zoom), current.bearing);
    }

    private static double clampZoom(double zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
