// Stand-in for the MapLibre/Mapbox Android map SDK's MapView (obfuscated name n_2): not the real renderer; an empty FrameLayout that owns one map (o_2) and keeps the view listeners.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class n_2 extends FrameLayout {

    public interface OnDidFinishLoadingMapListener {
        void onDidFinishLoadingMap();
    }

    public interface OnMapReadyCallback {
        void onMapReady(o_2 map);
    }

    public interface OnCameraDidChangeListener {
        void onCameraDidChange(boolean animated);
    }

    private final p_2 options;
    private final o_2 map = new o_2();
    private final List<OnDidFinishLoadingMapListener> loadedListeners = new ArrayList<>();
    private final List<OnCameraDidChangeListener> cameraListeners = new ArrayList<>();
    private boolean destroyed;

    public n_2(Context context, p_2 options) {
        super(context);
        this.options = options;
        map.view = this;
    }

    // addOnDidFinishLoadingMapListener: called each time the map loads a style.
    public void N(OnDidFinishLoadingMapListener listener) {
        loadedListeners.add(listener);
    }

    // addOnCameraDidChangeListener
    public void P(OnCameraDidChangeListener listener) {
        cameraListeners.add(listener);
    }

    // getMapAsync: the stand-in map is ready at once, so the callback runs straight away (not after onDestroy).
    public void V(OnMapReadyCallback callback) {
        if (!destroyed) {
            callback.onMapReady(map);
        }
    }

    // onDestroy: drops the listeners and detaches the map.
    public void l() {
        destroyed = true;
        loadedListeners.clear();
        cameraListeners.clear();
        map.view = null;
    }

    void notifyMapLoaded() {
        for (OnDidFinishLoadingMapListener listener : new ArrayList<>(loadedListeners)) {
            listener.onDidFinishLoadingMap();
        }
    }

    void notifyCameraChanged(boolean animated) {
        for (OnCameraDidChangeListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraDidChange(animated);
        }
    }
}
