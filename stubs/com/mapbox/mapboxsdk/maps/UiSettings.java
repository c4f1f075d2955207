// Stand-in for the MapLibre/Mapbox Android map SDK's UiSettings: not the real class; keeps the one setting the project changes.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    // The project calls the obfuscated setter K(boolean) with false; which setXxxEnabled it is, is unknown.
    private boolean kEnabled = true;

    UiSettings() {
    }

    public void K(boolean enabled) {
        this.kEnabled = enabled;
    }
}
