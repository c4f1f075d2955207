// Stand-in for the MapLibre/Mapbox Android map SDK's CameraPosition (with its Builder, obfuscated name b_2): not the real class; holds target, zoom and bearing.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {
    // A null target or a NaN zoom/bearing means "not set": the map keeps its current value.
    public final LatLng target;
    public final double zoom;
    public final double bearing;

    public CameraPosition(LatLng target, double zoom, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    // Obfuscated CameraPosition.Builder.
    public static final class b_2 {
        private LatLng target;
        private double zoom = Double.NaN;
        private double bearing = Double.NaN;

        public b_2() {
        }

        // target(LatLng)
        public b_2 c(LatLng target) {
            this.target = target;
            return this;
        }

        // zoom(double)
        public b_2 d(double zoom) {
            this.zoom = zoom;
            return this;
        }

        // build()
        public CameraPosition a() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
