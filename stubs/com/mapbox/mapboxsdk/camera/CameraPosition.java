// Stand-in for the MapLibre/Mapbox Android map SDK's CameraPosition (with its Builder): not the real class; holds target, zoom and bearing.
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
    public static final class Builder {
        private LatLng target;
        private double zoom = Double.NaN;
        private double bearing = Double.NaN;

        public Builder() {
        }

        // target(LatLng)
        public Builder c(LatLng target) {
            this.target = target;
            return this;
        }

        // zoom(double)
        public Builder d(double zoom) {
            this.zoom = zoom;
            return this;
        }

        // build()
        public CameraPosition a() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
