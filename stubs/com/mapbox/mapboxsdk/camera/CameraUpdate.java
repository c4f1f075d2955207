// Stand-in for the MapLibre/Mapbox Android map SDK's CameraUpdate: not the real class; turns the current camera position into the new one.
package com.mapbox.mapboxsdk.camera;

public interface CameraUpdate {
    CameraPosition applyTo(CameraPosition current);
}
