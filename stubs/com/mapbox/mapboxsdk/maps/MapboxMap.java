// Stand-in for the MapLibre/Mapbox Android map SDK's MapboxMap: not the real renderer; keeps camera, style and listeners so the project's code runs.
package com.mapbox.mapboxsdk.maps;

import android.graphics.RectF;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import gestures.GestureDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapboxMap {

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public interface OnMoveListener {
        void onMoveBegin(GestureDetector detector);

        void onMove(GestureDetector detector);

        void onMoveEnd(GestureDetector detector);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnMoveListener> moveListeners = new ArrayList<>();
    private final List<OnStyleLoaded> pendingStyleCallbacks = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 0.0, 0.0);
    private Style style;
    // The view that owns this map, or null; used for the view size and the view's listeners.
    MapView view;

    MapboxMap() {
    }

    public Projection getProjection() {
        return projection;
    }

    // Nothing is rendered by the stand-in, so no rendered feature can be found.
    public List<Feature> queryRenderedFeatures(RectF rect, String... layerIds) {
        return Collections.emptyList();
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    // The stand-in does not turn touches into clicks.
    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    // The stand-in does not detect move gestures.
    public void addOnMoveListener(OnMoveListener listener) {
        moveListeners.add(listener);
    }

    // Applied at once.
    public void animateCamera(CameraUpdate update) {
        applyCamera(update.applyTo(cameraPosition), true);
    }

    // Applied at once, then onFinish.
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        applyCamera(update.applyTo(cameraPosition), true);
        if (callback != null) {
            callback.onFinish();
        }
    }

    // Applied at once, then onFinish.
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        applyCamera(update.applyTo(cameraPosition), true);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    // Unset parts (null target, NaN zoom/bearing) keep their current value.
    public void setCameraPosition(CameraPosition position) {
        LatLng target = position.target != null ? position.target : cameraPosition.target;
        double zoom = Double.isNaN(position.zoom) ? cameraPosition.zoom : position.zoom;
        double bearing = Double.isNaN(position.bearing) ? cameraPosition.bearing : position.bearing;
        applyCamera(new CameraPosition(target, zoom, bearing), false);
    }

    // Called at once if a style is loaded, otherwise when one is.
    public void getStyle(OnStyleLoaded callback) {
        if (style != null) {
            callback.onStyleLoaded(style);
        } else {
            pendingStyleCallbacks.add(callback);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // The stand-in "loads" the style at once.
    public void setStyle(Style.Builder builder) {
        styleLoaded(builder.build());
    }

    // The stand-in "loads" the style at once.
    public void setStyle(String uri) {
        styleLoaded(new Style(uri));
    }

    private void styleLoaded(Style newStyle) {
        style = newStyle;
        List<OnStyleLoaded> callbacks = new ArrayList<>(pendingStyleCallbacks);
        pendingStyleCallbacks.clear();
        for (OnStyleLoaded callback : callbacks) {
            callback.onStyleLoaded(newStyle);
        }
        if (view != null) {
            view.notifyMapLoaded();
        }
    }

    // The stand-in has no animation: the camera jumps and the listeners hear move, change and idle at once.
    private void applyCamera(CameraPosition position, boolean animated) {
        cameraPosition = position;
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
            listener.onCameraMove();
        }
        if (view != null) {
            view.notifyCameraChanged(animated);
        }
        for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
            listener.onCameraIdle();
        }
    }

    int viewWidth() {
        return view != null ? view.getWidth() : 0;
    }

    int viewHeight() {
        return view != null ? view.getHeight() : 0;
    }
}
