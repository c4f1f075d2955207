// Stand-in for the MapLibre/Mapbox Android map SDK's MapView: not the real renderer; an empty FrameLayout that owns one MapboxMap and keeps the view listeners.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    public interface OnDidFinishLoadingMapListener {
        void onDidFinishLoadingMap();
    }

    public interface OnMapReadyCallback {
        void onMapReady(MapboxMap map);
    }

    public interface OnCameraDidChangeListener {
        void onCameraDidChange(boolean animated);
    }

    private final MapboxMapOptions options;
    private final MapboxMap map = new MapboxMap();
    private final List<OnDidFinishLoadingMapListener> loadedListeners = new ArrayList<>();
    private final List<OnCameraDidChangeListener> cameraListeners = new ArrayList<>();
    private final List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private boolean created;
    private boolean destroyed;
    private boolean stopped;
    private boolean paused;

    public MapView(Context context, MapboxMapOptions options) {
        super(context);
        this.options = options;
        map.view = this;
    }

    // Called each time the map loads a style.
    public void addOnDidFinishLoadingMapListener(OnDidFinishLoadingMapListener listener) {
        loadedListeners.add(listener);
    }

    public void addOnCameraDidChangeListener(OnCameraDidChangeListener listener) {
        cameraListeners.add(listener);
    }

    // The stand-in map is ready once the view is created, so after onCreate the callback runs
    // straight away; before it, the callback waits for onCreate (never after onDestroy).
    public void getMapAsync(OnMapReadyCallback callback) {
        if (destroyed) {
            return;
        }
        if (created) {
            callback.onMapReady(map);
        } else {
            readyCallbacks.add(callback);
        }
    }

    // The map becomes ready; callbacks that waited for it run now.
    public void onCreate(Bundle savedInstanceState) {
        if (destroyed || created) {
            return;
        }
        created = true;
        for (OnMapReadyCallback callback : new ArrayList<>(readyCallbacks)) {
            callback.onMapReady(map);
        }
        readyCallbacks.clear();
    }

    // onStart. The SDK's obfuscated lifecycle names match the app's app.permission.PermissionCallback methods,
    // which the activity calls from its own lifecycle (onStart -> onDismissed, onResume -> onShown,
    // onPause -> onAccepted, onStop -> onError, onDestroy -> onRejected), so a subclass can implement that interface.
    public void onDismissed() {
        stopped = false;
    }

    // onResume
    public void onShown() {
        paused = false;
    }

    // onPause: a paused view draws no frames, so it reports no camera changes until resumed.
    public void onAccepted() {
        paused = true;
    }

    // onStop: as onPause, until onStart.
    public void onError() {
        stopped = true;
    }

    // onDestroy: drops the listeners and detaches the map.
    public void onRejected() {
        destroyed = true;
        loadedListeners.clear();
        cameraListeners.clear();
        readyCallbacks.clear();
        map.view = null;
    }

    void notifyMapLoaded() {
        for (OnDidFinishLoadingMapListener listener : new ArrayList<>(loadedListeners)) {
            listener.onDidFinishLoadingMap();
        }
    }

    void notifyCameraChanged(boolean animated) {
        if (stopped || paused) {
            return;
        }
        for (OnCameraDidChangeListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraDidChange(animated);
        }
    }
}
