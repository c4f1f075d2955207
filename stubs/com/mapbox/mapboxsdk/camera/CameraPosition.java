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

    public static final class Builder {
        private LatLng target;
        private double zoom = Double.NaN;
        private double bearing = Double.NaN;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
