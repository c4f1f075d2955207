/*
 * Wraps a Mapbox-backed native map view as a canvas layer that the app drives through its MapView,
 * TrackView and MapHost calls. The constructor builds a hold-gesture listener and a
 * BacklightTimeout subclass that switches the reticle overlay and navigation mode on and off, then
 * creates the native view once through initMap. Most calls that touch the native view are posted
 * through DisplayManager.callSerially, while fields such as lastLocation, gestureActive and
 * reticleHidden are read and written both by those posted actions and by direct callers. GPS fixes
 * arrive in onFix, which feeds the reticle controller, recenters the map, asks the host to add
 * waypoints and refreshes the overlay. The reticle is created only in getUserData, so callbacks
 * that run earlier skip it where they check for null.
 */
package app.map2;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;

import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

import app.atlas.AtlasMap;
import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.geo.HeadingTracker;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.geo2.Tracker;
import app.maps2.LayerProvider;
import app.maps2.MapHost;
import app.maps2.TileRequest;
import app.permission.PermissionCallbackRegistry;
import app.poi.Poi;
import app.track3.Track;
import app.track3.TrackPoint;
import app.track4.TrackRecorder;
import app.ui3.BaseCanvasLayer;
import map.ui.MapOverlayView;
import map.ui.SlopGestureListener;
import render.LayerView;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.GrantState;
import fendelor.apps.common.Phase;
import fendelor.apps.common.TrackController;
import fendelor.apps.common.TrackView;
import app.map4.BacklightTimeout;
import app.map4.MapLayer;
import app.map4.MapView;
import app.map4.MapView3;

public class MapboxLayerView extends BaseCanvasLayer
        implements MapView, TrackView, MapHost {
    /**
     * Set when a second finger lifts during a multi-touch gesture; syncRotation makes the reticle
     * visible again and clears it.
     */
    protected boolean reticleHidden;
    /**
     * Either the last fix position that fell inside the loaded layer or the last position passed
     * to centerOn; onFix recenters on it while the reticle state is on.
     */
    protected Coordinate lastLocation = null;
    private TrackMapView mapView;
    private boolean initialized;
    private final TrackController host;
    private LayerView container;
    private AtlasMap layer;
    /**
     * Registered as a map listener on the native view; its callback turns the reticle state off,
     * using a 40 dp slop converted to pixels.
     */
    private final SlopGestureListener holdTimer;
    /**
     * True while the latest fix of state 1 or 4 lay inside the loaded layer; isBusy returns it,
     * and the reticle controller reads it as its isReady.
     */
    private boolean gestureActive;

    private final BacklightTimeout mapControl;
    private MapOverlayView reticle;
    /**
     * Added to the computed zoom in loadMap before truncation to int; at 0.0 a zoom of 13 stays
     * 13.
     */
    private double zoomOffset = 0.0;

    public MapboxLayerView(TrackController host) {
        this.holdTimer = new SlopGestureListener(
                MIDlet.dpToPx(40f),
                () -> disableReticle()
        );

        // Its hooks read this view's fields, so reticle may still be null when the controller
        // calls them.
        this.mapControl = new BacklightTimeout() {
            private void applyReticle(boolean on) {
                reticle.setReticleEnabled(on);
            }

            @Override
            protected boolean isReady() {
                return MapboxLayerView.this.isBusy();
            }

            @Override
            protected boolean isAllowed() {
                return isActiveLayer();
            }

            @Override
            protected boolean isActive() {
                return reticle != null && reticle.isEnabled();
            }

            @Override
            protected boolean isLocked() {
                return false;
            }

            @Override
            protected void onStateChanged(boolean state) {
                if (reticle == null) return;
                // The reticle state is read before the change is posted, so updateNavigationMode
                // sees the old value; applyReticle runs later on the display thread, while the
                // navigation mode changes at once.
                boolean wasActive = isActive();
                runOnMainThread(() -> applyReticle(state));
                updateNavigationMode(wasActive, state);
            }

            @Override
            protected void onInput(boolean enabled) {
                if (reticle != null) reticle.setNavStyle(enabled);
            }
        };

        this.host = host;
        // Runs last so that holdTimer already exists when createMapView registers it on the native
        // view.
        initMap();
    }

    private void zoomInMap() {
        mapView.zoomIn();
    }

    private void zoomOutMap() {
        mapView.zoomOut();
    }

    private void disableReticle() {
        mapControl.applyStateKeepFresh(false);
    }

    private void runOnMainThread(Runnable action) {
        DisplayManager.instance.callSerially(action);
    }

    /**
     * Hands the export to the host with a granted state and then removes this layer from the root;
     * finish posts this to the display thread.
     */
    private void showMenu() {
        host.exportTracks(null, null, GrantState.GRANTED);
        removeFromRoot();
    }

    private void updateRotationLater() {
        DisplayManager.getDisplay(null)
                .callSerially(() -> syncRotation());
    }

    /**
     * Only transitions act: going from active to inactive clears flags 2 and 64 on the position
     * button, turns heading tracking off and hides the grid; starting from inactive, the grid
     * follows the new state and, when that state is on, both flags are set. An active-to-active
     * call changes nothing, and every branch that changes flags also calls host.release.
     */
    private void updateNavigationMode(boolean wasActive, boolean active) {
        if (!isOpen()) return;

        if (wasActive && !active) {
            MapLayer.posButton.clearFlag(2);
            MapLayer.posButton.clearFlag(64);
            HeadingTracker.applyState(false);
            host.setGridVisible(false);
            host.release();
        }

        if (!wasActive) {
            host.setGridVisible(active);
            if (active) {
                MapLayer.posButton.addFlag(2);
                MapLayer.posButton.addFlag(64);
                host.release();
            }
        }
    }

    private void createMapView() {
        MapboxMapOptions options = MapboxMapOptions
                .createFromAttributes(MIDlet.getContext(), null)
                .m0(false)
                .A(-1)
                .d(false);

        mapView = new TrackMapView(
                MIDlet.getContext(),
                AppContext.getApplication().getMapController(),
                options
        ) {
        };

        // -1 is MATCH_PARENT in both directions, so the map fills its container.
        mapView.setLayoutParams(
                new ViewGroup.LayoutParams(-1, -1)
        );

        mapView.setRotationChangedListener(rotation -> onRotationChanged(rotation));
        mapView.addMapListener(holdTimer);

        ((PermissionCallbackRegistry)
                MIDlet.getContext()).register(mapView);

        // Starts the native view's lifecycle with no saved state, after its listeners and the
        // permission registration are in place.
        mapView.onCreate(null);
    }

    private void onRotationChanged(Float rotation) {
        // Counter-rotates the reticle: a map rotation of 30 turns it to 330. The host's setZoom
        // receives the integer part of the rotation.
        if (reticle != null) reticle.rotate(360.0f - rotation);
        host.setZoom(rotation.intValue());
        mapView.paused = true;
    }

    private void setTrackLayerVisible(boolean visible) {
        mapView.getTrackLayerManager()
                .setTracking(!visible);
    }

    private void setMapLocation(Coordinate location) {
        mapView.setLocation(location);
    }

    /**
     * With heading mode 0 the target is 0, so the map turns north up; otherwise snapHeading picks
     * a target from the current rotation with a step of 30. The animation starts only when the
     * target differs from the current rotation.
     */
    private void syncRotation() {
        int current = (int) mapView.getMapRotation();
        int target = 0;

        if (HeadingTracker.mode != 0) {
            target = HeadingTracker.snapHeading(30, current, -1);
        }

        if (target != current) {
            mapView.setRotationAnimated(target);
        }

        if (reticleHidden) {
            // 0 is View.VISIBLE; reticleHidden is only set in consumesInput after the reticle has
            // already been used, so the reticle exists here.
            reticle.setVisibility(0);
            reticleHidden = false;
        }
    }

    @Override
    public void reset() {
        MapView3.setViewport(getWidth(), getHeight(), getLayer());
    }

    @Override
    public MapDescriptor2 getDescriptor() {
        return getMap();
    }

    /**
     * Guarded by mapView, so repeated calls keep the existing view; the Mapbox singleton is set up
     * and marked connected before the view is built.
     */
    public void initMap() {
        if (mapView != null) return;

        Mapbox.getInstance(MIDlet.getContext());
        Mapbox.setConnected(Boolean.TRUE);

        initialized = true;
        createMapView();
    }

    @Override
    public MapView.MapType getMapType() {
        return MapType.MAP_TYPE_VECTOR;
    }

    @Override
    public void setCenter(Poi poi) {
    }

    public int[] centerOn(Coordinate location) {
        // The map moves later on the display thread, while lastLocation changes immediately; the
        // returned array is always empty.
        runOnMainThread(() -> setMapLocation(location));
        lastLocation = location;
        return new int[0];
    }

    @Override
    public void setViewState(TileRequest profile) {
        if (profile == null) return;

        Coordinate location = profile.source;

        if (location == null) return;

        centerOn(location);
    }

    @Override
    public boolean isReady() {
        // True only when a track is present and its unfiltered flag is set.
        return mapView.getTrack() != null
                && mapView.getTrack().unfiltered;
    }

    @Override
    public void reload() {
    }

    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public void show() {
    }

    @Override
    public void setNavigating(boolean enabled) {
        mapControl.setListening(enabled);
    }

    @Override
    public boolean isNavigating() {
        return false;
    }

    /**
     * The Mapbox view handles its own gestures and controls in its Android view.
     */
    @Override
    public boolean hasOwnControls() {
        return true;
    }

    @Override
    public GrantState getLock() {
        return app.map4.MapLayer.getGrant();
    }

    @Override
    public boolean consumesInput() {
        // Forwards the root's last native touch event to the Mapbox view and always claims the
        // input.
        MotionEvent e = getRoot().getLastNativeEvent();
        mapView.dispatchTouchEvent(e);

        // multi-touch: 5 = ACTION_POINTER_DOWN, 6 = ACTION_POINTER_UP
        if (e.getPointerCount() > 1) {
            if (e.getActionMasked() == 5) {
                // 4 is View.INVISIBLE; the reticle is hidden while a second finger is down and
                // shown again only through syncRotation after reticleHidden is set.
                reticle.setVisibility(4);
            } else if (e.getActionMasked() == 6) {
                reticleHidden = true;
            }
        }

        return true;
    }

    @Override
    public void resetView() {
        close();
    }

    @Override
    public void onPoint(TrackPoint point, boolean visible) {
        // Track-layer visibility is posted, but the track is handed to the view at once;
        // setTracking receives the inverse of visible.
        runOnMainThread(() -> setTrackLayerVisible(visible));
        mapView.setTrack(getTrack());
    }

    @Override
    public boolean isActive() {
        return mapView.isActive();
    }

    @Override
    public void invalidate2() {
    }

    @Override
    public boolean loadMap(
            MapDescriptor2 descriptor,
            TileRequest route) {
        // Reopens the view and keeps the descriptor as the layer, which must be an AtlasMap for
        // the cast to succeed. With a route that has a source, the zoom is
        // layer.zoomFor(route.zoomLevel, 13) and the map centers there; otherwise the map centers
        // on the layer's center point at zoom 13. The result is always true.
        mapView.closed = false;
        layer = (AtlasMap) descriptor;

        int zoom = 13;
        Coordinate location;

        if (route != null
                && (location = route.source) != null) {
            zoom = layer.zoomFor(route.zoomLevel, zoom);
        } else {
            location = layer.getCenterPoint();
        }

        zoom = (int) (zoom + zoomOffset);

        mapView.loadStyleWithVersionCheck(
                layer,
                location,
                zoom
        );

        return true;
    }

    @Override
    public void commit() {
        mapControl.onPause();
    }

    @Override
    public Coordinate getCenter() {
        return getLocation();
    }

    @Override
    public void setTrackData(Track track) {
        if (track != null) {
            // Tags the track with the current layer's map file, so a non-null track needs a loaded
            // layer.
            track.setMapSource(layer.getMapFile());
        }

        mapView.setRecordingTrack(track);
    }

    @Override
    public Object getUserData() {
        // The container and reticle are built once, on the first call. Callbacks that use the
        // reticle earlier skip it.
        if (container != null) {
            return container;
        }

        container = new LayerView(
                MIDlet.getContext(),
                mapView
        );

        // Created only here, after the container has wrapped the map view.
        reticle = new MapOverlayView(this);
        container.addView(reticle);

        return container;
    }

    @Override
    public void zoomOut() {
        runOnMainThread(() -> zoomOutMap());
    }

    @Override
    public TileRequest getViewState() {
        // Captures the native center and the first pixel factor as scale; setViewState reads back
        // only the source.
        TileRequest profile = new TileRequest();
        profile.source = getLocation();
        profile.zoomLevel = getScale();
        return profile;
    }

    @Override
    public void setSelected(boolean selected) {
        mapView.resetTrack();
    }

    @Override
    public void destroy() {
        // Skips close when the view is already closed, so the detach is posted once per open.
        if (!mapView.closed) close();
    }

    @Override
    public MapDescriptor2[] getMapLayers() {
        return new MapDescriptor2[]{layer};
    }

    @Override
    public void close() {
        // The flag is set synchronously so isOpen turns false at once, before the posted detach
        // runs.
        mapView.closed = true;
        runOnMainThread(() -> detach());
    }

    @Override
    public void setHighlighted(boolean flag) {
        mapControl.applyStateKeepFresh(flag);
    }

    @Override
    public void repaint() {
    }

    @Override
    public MapDescriptor2 getMap() {
        return layer;
    }

    @Override
    public void onFix(Tracker tracker, GpsFix fix) {
        // Fixes are ignored without a tracker or while the view is closed; the tracker is reset
        // before its state is read.
        if (tracker == null || !isOpen()) return;

        tracker.reset();
        int state = tracker.getState();

        Coordinate location =
                fix != null ? fix.getLocation() : null;

        // Non-null indices mean the fix lies inside the loaded layer; only such a hit updates
        // lastLocation.
        int[] indices = layer != null && location != null
                ? layer.getPointIndices(location)
                : null;

        boolean hit = indices != null;

        if (hit) {
            lastLocation = location;
        }

        // The controller sees every fix that passes the guard, before the state switch.
        mapControl.onEvent(state, hit, fix);

        switch (state) {
            // States 2 and 3 end the gesture and clear the heading offset.
            case 2:
            case 3:
                gestureActive = false;
                HeadingTracker.setOffset(0);
                break;
            case 1:
            case 4:
                // Needs a remembered location, which may come from an earlier fix, and a current
                // fix.
                if (lastLocation != null
                        && fix != null) {
                    gestureActive = hit;
                    boolean ready = host.isReady();
                    // True only for that exact satellite count value.
                    boolean isDynamic =
                            fix.getSatelliteCount() == 131072;

                    if (gestureActive) {
                        if (mapControl.isEffectivelyOn()) {
                            centerOn(lastLocation);
                            updateRotationLater();
                        }

                        mapView.finishTrackRecording();

                        if (ready) {
                            String[] names =
                                    host.getNames(1);

                            // For such fixes, state 1 leaves the switch before the waypoint and
                            // flag steps, while state 4 adds a waypoint named positionWithNetwork.
                            // For other fixes an unnamed waypoint is added only when the host's
                            // first name is that same string, compared by reference.
                            if (isDynamic) {
                                if (state == 1) {
                                    break;
                                }
                                host.addWaypoint(
                                        StringTable.positionWithNetwork,
                                        1
                                );
                            } else if (names != null
                                    && names[0]
                                    == StringTable.positionWithNetwork) {
                                host.addWaypoint(null, 1);
                            }
                        }
                    }

                    if (!gestureActive) {
                        HeadingTracker.setOffset(0);
                    }

                    // The flag steps need a fix inside the layer and the reticle state on.
                    if (indices == null
                            || !mapControl.isEffectivelyOn()) {
                        break;
                    }

                    boolean flag2Set =
                            MapLayer.posButton.addFlag(2);
                    boolean flag64Set =
                            MapLayer.posButton.addFlag(64);

                    // When both addFlag calls return false, flag 2 is set through setFlag instead.
                    if (!flag2Set && !flag64Set) {
                        MapLayer.posButton.setFlag(2);
                    }
                }
                break;
        }

        // This runs after every fix that passes the guard, once the reticle exists.
        if (reticle != null) reticle.refresh();
    }

    @Override
    public int getZoomLevel() {
        return layer.getLevelIndex();
    }

    @Override
    public void hide2() {
    }

    @Override
    public void resume() {
        runOnMainThread(() -> zoomInMap());
    }

    @Override
    public int getLayerZPosition() {
        return 0;
    }

    @Override
    public Coordinate getLocation() {
        return mapView.getLocation();
    }

    @Override
    public Track getTrack() {
        return mapView.getTrack();
    }

    @Override
    public float getScale() {
        return mapView.getPixelFactor().getFirst();
    }

    @Override
    public boolean isSelected() {
        return mapControl.isEffectivelyOn();
    }

    @Override
    public void pause() {
        // Animates the map back to rotation 0.
        mapView.setRotationAnimated(0);
    }

    @Override
    public boolean isOpen() {
        // False before initMap has built the view and after close.
        return mapView != null && !mapView.closed;
    }

    @Override
    public MapDescriptor getLayer() {
        return layer == null ? null : layer.getMapFile();
    }

    @Override
    public void setNightMode(boolean enabled) {
    }

    @Override
    public void setMarker(TrackPoint point, boolean visible) {
    }

    @Override
    public void moveTo(Phase phase, Coordinate location) {
        // The controller is told of the cancel before both this map and the host are centered on
        // the location.
        mapControl.onCancel(phase);
        centerOn(location);
        host.centerOn(location);
    }

    @Override
    public void invalidate() {
        // Pushes the native map's current center to the host before resuming the controller.
        host.centerOn(getLocation());
        mapControl.onResume();
    }

    @Override
    public void cancel() {
        close();
    }

    @Override
    public void finish() {
        runOnMainThread(() -> showMenu());
    }

    @Override
    public void bind(TrackRecorder host, Track track) {
        // The recorder becomes the track layer's location listener, and the host's tap action is
        // NEW while the layer is tracking and NONE otherwise.
        mapView.getTrackLayerManager()
                .setLocationListener(host);

        if (mapView.getTrackLayerManager()
                .isTracking()) {
            this.host.addMapListener(
                    app.track2.TrackController.TapAction.NEW
            );
        } else {
            this.host.addMapListener(
                    app.track2.TrackController.TapAction.NONE
            );
        }
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void setTrack(Track track) {
        // Same tagging as setTrackData, but the track goes to setTrack rather than to the
        // recording slot.
        if (track != null) {
            track.setMapSource(layer.getMapFile());
        }

        mapView.setTrack(track);
    }

    @Override
    public LayerProvider getOverlay() {
        return null;
    }

    @Override
    public String toString() {
        return "MapLayerMapboxView";
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public TrackRecorder getSurface() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return gestureActive;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setVisibleState(boolean visible) {
    }

    @Override
    public int getHeight2() {
        return 0;
    }
}
