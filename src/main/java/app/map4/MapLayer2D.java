/*
 * Shows a two-dimensional tiled offline map on a canvas layer and draws the recorded track, the
 * GPS trace, places, a compass and an optional rectangle overlay on top of it. Every map switch
 * runs through changeRoute, which takes the drawing flag with exchangeDrawing and then calls
 * applyRouteChange. Location fixes in onFix, and track swaps in updateTrack and pauseMap, share
 * the pendingTasks counter under this object's monitor, so a map change waits up to four seconds
 * for fixes still being handled. Pointer callbacks feed a GestureTracker and rotate screen points
 * into map space with rotationMatrix, which updateRotation rebuilds whenever heading changes.
 * Flings and rotations run as AnimatedLayer objects that redraw through paintOverlay, and the
 * stopped flag keeps input and fixes out until a map has been applied.
 */
package app.map4;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;

import app.geo.HeadingTracker;
import app.geo.LocationProvider;

import settings.AppSettings;

import app.core.AppLog;
import app.core.MathUtil;
import app.core.TaskExecutor;
import app.core.TextUtils2;

import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.geo2.Tracker;

import app.ui.Painter;

import app.geo3.GeoMath;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.maps2.GestureTracker;
import app.maps2.MapHost;
import app.maps2.LayerProvider;
import app.maps2.TileRequest;
import app.maps2.TileDownloadTask;

import app.poi.Poi;

import app.poi4.PoiManager;

import app.track4.TrackRecorder;

import render.CanvasOps;

import shared.onyx.lang.StringTable;

import app.io.PackLoader;

import app.track3.Track;
import app.track3.TrackPoint;
import app.track3.TrackUtils;

import app.ui3.BaseCanvasLayer;
import app.ui3.AnimatedLayer;
import app.ui3.AppController;
import app.ui3.AppActions;
import app.ui3.LayerCanvas;

import app.core2.LightThread;
import app.core2.AppRoot;
import app.core2.Transform2D;

import app.map.MapScreen;

import fendelor.apps.common.GrantState;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Phase;
import fendelor.apps.common.TrackController;
import fendelor.apps.common.TrackView;

/**
 * Subclasses supply setSelected; a map must be applied through loadMap or loadRoute before input
 * and fixes are handled, because stopped stays true until applyRouteChange finishes.
 */
public abstract class MapLayer2D extends BaseCanvasLayer implements MapView, TrackView, MapHost {

    /**
     * The open map set. For an OfflineMap its level index decides which map file becomes
     * currentMap, and pauseMap clears it when the pause is not part of a same-route change.
     */
    private MapDescriptor2 currentRoute;

    /**
     * Created on the first applyRouteChange and reused for later maps, so methods that can run
     * before any map is loaded check it for null.
     */
    protected MapScreen mapView;
    private boolean navigating;
    /**
     * Set by onFix to whether the last fix falls on the current map. The controller reads it as
     * its readiness, and a same-map reload carries it across the pause.
     */
    protected boolean busy;
    protected ReticlePane compassLayer;
    protected TrackOverlay gpsLayer;
    /**
     * Set by hide2 and cleared by show; while it is set, onFix skips its closing repaint.
     */
    private boolean repaintPending;
    /**
     * Raised when tracking becomes visible or a press moves more than 50 pixels, and used up by
     * the next isPointOnTrack to choose between a fling and a recenter.
     */
    private boolean recenterPending;
    /**
     * Remembers that paintOverlay put the painter into active mode for zoom or rotation, so the
     * mode is switched off exactly once when neither applies any more.
     */
    private boolean flinging;
    protected MapLogo loadingLayer;
    /**
     * Last known location. It is set by fixes that land on the map, by moveToLocation, and by
     * getLocation while the controller is not following.
     */
    protected Coordinate lastLocation;
    protected PoiDrawingPane placeLayer;
    protected TrackPane trackLayer;
    private RouteRectangleScreen overlay2;
    /**
     * True from a press or move until the release in isPointOver; isPointOnTrack leaves follow
     * mode only when it is false.
     */
    private boolean touched;
    protected MapDescriptor currentMap;
    protected float[] inverseMatrixValues;
    /**
     * True while updateTrack swaps the track, and onFix drops fixes during that time.
     */
    private boolean mapChanging;
    /**
     * Starts true and is cleared only at the end of applyRouteChange, so a false value means
     * mapView, trackLayer and gpsLayer already exist; pauseMap and destroy set it again.
     */
    private boolean stopped = true;
    protected Timer timer;
    /**
     * At most one timer task is pending: startTimerTask will not replace it, and cancelTimerTask
     * or shutdownMap clear it.
     */
    protected TimerTaskRunner timerTask;
    /**
     * Number of onFix calls under way on a multithreaded setup. It is read and changed only under
     * this monitor, and pauseMap and updateTrack wait for it to drop to zero.
     */
    private int pendingTasks = 0;
    private final TrackController listener;
    /**
     * Refers to this layer, so inner animation classes can call the outer paintOverlay and
     * setAnimation.
     */
    private final MapLayer2D self = this;
    /**
     * Blocks a second fling while one runs; the fling's reset and the pointer release clear it.
     */
    private boolean flingActive;
    protected BacklightTimeout controller;
    /**
     * Last off-map state reported by setOffTrack, so the outside-map message is added or removed
     * only when the state changes.
     */
    private boolean offTrack;
    /**
     * Map rotation in degrees. Both 0 and 360 count as unrotated in isRotated, and lastHeading
     * holds the value rotationMatrix was last built for.
     */
    private int heading;
    private int lastHeading;
    /**
     * PoiManager's enabled flag as it was before an overlay opened; setOverlay restores it when
     * the overlay closes.
     */
    private boolean gpsWasEnabled;
    /**
     * Tracker state of the previous fix, used to avoid adding the network-position message again.
     */
    private int lastState;
    /**
     * HeadingTracker.mode saved when a tap leaves follow mode. A saved 1 is restored when tracking
     * becomes visible again, and the field is then reset to 0.
     */
    private int savedGpsMode;
    /**
     * Set by pause so that the next paint with the compass off uses 0 degrees once and then clears
     * the flag.
     */
    private boolean resetHeading;
    private boolean rotating;
    /**
     * -1 when no rotation animation runs; otherwise the animated angle, kept within 0 to 360 by
     * adding 360 to negative values.
     */
    private float rotationAngle;
    /**
     * -1, or a heading taken from the track in paintOverlay (track heading plus 90, modulo 360)
     * that the snapped heading uses.
     */
    private int rotationTarget;
    private TrackRecorder trackListener;
    private Track selectedTrack;

    /**
     * Passed to each newly opened overlay's scrollBy; it keeps its initial value of 1 inside this
     * class.
     */
    private float zScale = 1;

    /**
     * Re-entry guard for refreshOnce.
     */
    private boolean locked = false;

    /**
     * Map-space point of the last release that reached the end of isPointOnTrack.
     */
    private final int[] tapPoint = new int[2];
    private final int[] dragPoint = new int[2];

    /**
     * Held by the one map change that is running. It is changed through exchangeDrawing under the
     * monitor, and canZoom treats keys as consumed while it is set.
     */
    protected boolean drawing = false;
    /**
     * 2 to the power of the map set's level count for an OfflineMap with at least one level, and 1
     * otherwise. setZoom multiplies by it and getZoomLevel2 divides by it; with 2 levels it is 4,
     * so setZoom(2) stores 8 and getZoomLevel2 then reports 2.
     */
    private int pixelFactor;

    /**
     * Rotates screen points into map space about the screen center. The inverse below rotates
     * offsets about the origin. updateRotation rebuilds both.
     */
    private final Transform2D rotationMatrix = new Transform2D();

    private final Transform2D inverseRotationMatrix = new Transform2D();

    private final GestureTracker gestureDetector = new GestureTracker(this);

    public boolean debugMode = false;

    public Object layerName = new Object();

    /**
     * Posted to the loading layer. Once the layer's transition ends it hides the layer and
     * repaints, so the map shows again.
     */
    Runnable runnableRepaint = new Runnable() {
        @Override
        public void run() {
            if (loadingLayer.isEnabled()) {
                loadingLayer.setEnabled(false);
            }
            repaint();
        }
    };

    /**
     * Viewport size comes from MapView3 when it holds a positive value, and from this layer's size
     * otherwise; with a stored width of 0 and a layer width of 240 the viewport is 240 wide.
     */
    public MapLayer2D(TrackController listener) {
        rotationAngle = -1;
        rotationTarget = -1;
        pixelFactor = 1;
        attachPopup();
        this.listener = listener;
        timer = new Timer();
        int h = getHeight();
        int w = getWidth();
        int height = MapView3.viewHeight;
        if (height <= 0) {
            height = h;
        }
        int width = MapView3.viewWidth;
        if (width <= 0) {
            width = w;
        }
        MapView3.setViewport(width, height, null);
        MapSymbols.setSizeMode(AppSettings.instance.sizeModeFor(width, height));
        // The loading logo hands its animations to this layer, so zoom previews run through the
        // layer's animation loop.
        loadingLayer = new MapLogo("l_logo.png", null, width, height) {
            @Override
            public void runAnimation(AnimatedLayer animation) {
                MapLayer2D.this.self.setAnimation(animation);
            }
        };
        compassLayer = new ReticlePane(this);
        // Created after compassLayer, because the controller's callbacks read and change that
        // pane.
        controller = createController();
        // Heading tracking starts off; updateTrackingState switches it on later when follow mode
        // is restored.
        HeadingTracker.applyState(false);
    }

    /**
     * Enables the GPS trace layer according to the "auto track mode" setting. Mode 0 turns it off.
     * Mode 1 turns it off when the trace has no track below its point limit and either a track is
     * shown or background deactivation is set. Mode 2 turns it off only when background
     * deactivation is set. Any other value, or an exception while reading the settings, leaves it
     * on.
     */
    private void updateGpsEnabled() {
        if (gpsLayer == null) {
            return;
        }
        boolean enable = true;
        try {
            boolean deactivateBackground = AppRoot.getInstance().hasKey("gps deactivate background");
            switch (AppRoot.getInstance().getInt("auto track mode")) {
                case 0:
                    enable = false;
                    break;

                case 1:
                    boolean trackGps = gpsLayer != null && gpsLayer.getTrack() != null && !gpsLayer.getTrack().hasMaxPoints();
                    boolean hasTrack = trackLayer != null && trackLayer.getTrack() != null;
                    if (!trackGps && (hasTrack || deactivateBackground)) {
                        enable = false;
                    }
                    break;

                case 2:
                    if (deactivateBackground) {
                        enable = false;
                    }
                    break;
            }
        } catch (Exception e) {
            /* ignore - still enable */
        }
        gpsLayer.setEnabled(enable);
    }

    /**
     * The controller asks this layer for its state: readiness is busy, permission is being the
     * active layer, activity is the compass being on, and locking is isReady.
     */
    private BacklightTimeout createController() {
        return new BacklightTimeout() {
            @Override
            protected boolean isReady() {
                return MapLayer2D.this.isBusy();
            }

            @Override
            protected boolean isAllowed() {
                return MapLayer2D.this.isActiveLayer();
            }

            @Override
            protected boolean isActive() {
                return MapLayer2D.this.compassLayer.isEnabled();
            }

            @Override
            protected boolean isLocked() {
                return MapLayer2D.this.isReady();
            }

            @Override
            protected void onStateChanged(boolean isVisible) {
                // Read before the compass changes, because isActive reflects the compass pane's
                // current enabled state.
                final boolean wasVisible = isActive();
                MapLayer2D.this.compassLayer.setEnabled(isVisible);
                MapLayer2D.this.updateTrackingState(wasVisible, isVisible);
            }

            @Override
            protected void onInput(boolean isActive) {
                MapLayer2D.this.compassLayer.setActive(isActive);
            }
        };
    }

    /**
     * Opens a rectangle overlay. Done closes it, status text becomes a listener marker, and start
     * and end open the two tile-download dialogs.
     */
    private void openOverlay(boolean isPlace) {
        setOverlay(new RouteRectangleScreen(this, isPlace) {
            @Override
            public void onDone() {
                MapLayer2D.this.setOverlay(null);
            }

            @Override
            public void setStatusText(String status) {
                MapLayer2D.this.listener.addMarker(status, -1, false);
            }

            @Override
            public void onSetStart() {
                MapLayer2D.this.showRouteDialog();
            }

            @Override
            public void onSetEnd() {
                MapLayer2D.this.showLocationDialog();
            }
        });
    }

    /**
     * Distance per screen pixel at the current location: the point is projected to pixels, the
     * point one screen width to the right is turned back into a coordinate, and the distance
     * between them is divided by the width. A 240-pixel width and a distance of 480 give 2. It
     * returns 0 when there is no map or location, or when the shifted point has no coordinate.
     */
    private float getScaleRatio() {
        float ret = 0;
        if (currentMap != null) {
            Coordinate c = getLocation();
            if (c != null) {
                int[] pt = currentMap.getMapData().projection.coordToPixel(c);
                Coordinate pt2 = currentMap.gridToLocation(pt[0] + this.getWidth(), pt[1]);
                if (pt2 != null) {
                    double distanceTo = c.distanceTo(pt2);
                    ret = (float) distanceTo / this.getWidth();
                }
            }
        }
        return ret;
    }

    /**
     * Returns null while stopped or without a location; onFix treats a non-null result as the fix
     * lying on the map.
     */
    private int[] getScreenPoint(Coordinate loc) {
        return stopped ? null : loc != null ? currentMap.toPixelPoint(loc) : null;
    }

    /**
     * The locked flag keeps a repaint that calls back in here from starting a second round.
     */
    private void refreshOnce() {
        if (!locked) {
            locked = true;
            repaint();
            requestRedraw();
            locked = false;
        }
    }

    private void clearOverlays() {
        MapView3.disposeView(placeLayer);
        MapView3.disposeView(gpsLayer);
        MapView3.disposeView(trackLayer);
    }

    /**
     * Passes the angle to the listener's setZoom and to the place layer's heading.
     */
    private void setCompassAngle(int angle) {
        listener.setZoom(angle);
        if (placeLayer != null) {
            placeLayer.setHeading(angle);
        }
    }

    /**
     * Only one map change runs at a time. If exchangeDrawing(true) reports the flag was already
     * held, this returns false and changes nothing. It is called from loadRoute and from the zoom
     * threads started by zoomBy and resume.
     */
    private boolean changeRoute(boolean sameRoute, MapDescriptor2 map, Coordinate oldLoc, int highScale) {
        if (exchangeDrawing(true)) {
            return false;
        }
        try {
            return applyRouteChange(sameRoute, map, oldLoc, highScale);
        } finally {
            // Runs only for the change that took the flag, so that change always clears it.
            exchangeDrawing(false);
        }
    }

    /**
     * Applies a map or map set. It returns false when only a recenter was needed and true after a
     * full load, leaving stopped false and the map positioned and zoomed.
     */
    private boolean applyRouteChange(boolean sameRoute, MapDescriptor2 map, Coordinate oldLoc,
            int highScale) {
        MapDescriptor2 newRoute = map;
        loadingLayer.setImages(null, null);
        boolean oldBusy = busy;
        MapDescriptor2 oldRoute = currentRoute;
        MapDescriptor m;
        boolean sameMap;
        // A plain map file keeps the current map set. The MapDescriptor test comes first, so a
        // value that is both is taken as a file.
        if (map instanceof MapDescriptor) {
            m = (MapDescriptor) map;
            newRoute = oldRoute;
            sameMap = false;
        } else if (map instanceof OfflineMap) {
            int levels = map.getLevels();
            pixelFactor = levels >= 1 ? 1 << levels : 1;
            sameMap = currentRoute != null && map.getKey().equals(currentRoute.getKey());
            m = map.getMapFile();
        } else {
            m = null;
            newRoute = oldRoute;
            sameMap = false;
        }
        loadingLayer.setAlpha(pixelFactor);
        // A track point used as the old location gets its pixel position recomputed for the new
        // map file, so later centering uses pixels that fit that map.
        if (oldLoc instanceof TrackPoint) {
            TrackUtils.updatePixelPosition((TrackPoint) oldLoc, m, new int[2]);
        }
        // Same route with the same file and owner: only recenter on the old location when it lies
        // on the map, hide the loader and return false without reloading.
        if (sameRoute && m.equals(currentMap) && m.getOwnerMap().equals(currentMap.getOwnerMap())) {
            if (oldLoc != null && m.contains2(oldLoc)) {
                if (placeLayer != null) {
                    placeLayer.refresh();
                }
                mapView.locateOnMap(oldLoc);
            }
            loadingLayer.setEnabled(false);
            loadingLayer.setShown(false);
            MapView2.launchCurrentMap();
            return false;
        }
        Image anim = null;
        // A new route drops the busy state and tells the controller. On the same route, a change
        // of scale by more than 30 percent either way starts a zoom preview: a ratio of 2.0
        // animates, while 1.1 does not.
        if (!sameRoute) {
            inverseMatrixValues = null;
            busy = false;
            controller.onVisibility(sameRoute);
        } else if (loadingLayer.animation != null) {
            float ratio = (float) currentMap.getScaleRatio(m);
            if ((ratio > 1.3f || ratio < 0.7f) &&
                (!loadingLayer.isEnabled() && !loadingLayer.shown)) {
                // When the controller follows and the map is rotated, the preview uses the heading
                // snapped to 30-degree steps toward rotationTarget.
                int angle = controller.isEffectivelyOn() && isRotated() ? HeadingTracker.snapHeading(30, heading, rotationTarget) : heading;
                anim = mapView.renderMapTiles(1, angle, false, loadingLayer.animation.frame, false);
                if (anim != null) {
                    mapView.needsReload = true;
                    loadingLayer.shown = true;
                    loadingLayer.postAction(runnableRepaint);
                    loadingLayer.zoomTo(anim, 1, ratio);
                    loadingLayer.setEnabled(true);
                } else {
                    loadingLayer.setBusy(true);
                    loadingLayer.setShown(false);
                    repaint();
                }
            }
        }
        // An open map is paused first. The track layer is disabled only when it has no selected
        // node or that node lies outside the new map file.
        if (!stopped) {
            if (trackLayer != null) {
                TrackPoint pt = trackLayer.getSelectedNode();
                pauseMap(sameRoute, pt == null || !m.contains2(pt));
            } else {
                pauseMap(sameRoute, true);
            }
        }
        // pauseMap may have cleared currentRoute. For a plain file newRoute holds the set saved
        // before the pause, so it is put back here.
        currentMap = m;
        if (newRoute != null) {
            currentRoute = newRoute;
        }
        // Reloading the same map set keeps the busy state from before the pause.
        if (sameMap) {
            busy = oldBusy;
        }
        MapDescriptor.MapData data = m.getMapData();
        OfflineMap map2 = null;
        if (currentRoute instanceof OfflineMap) {
            map2 = (OfflineMap) currentRoute;
            loadingLayer.setImages("map.svg", data.mapName + " " + map2.getSubtitle());
        } else {
            loadingLayer.setImages("map.svg", data.mapName);
        }
        // Without a zoom preview, the loader stays visible with the map name while the map loads.
        if (anim == null) {
            loadingLayer.setEnabled(true);
            repaint();
        }
        MapScreen ms = mapView;
        // First load: create the map screen and its layers. Moving the track anchor adds the map
        // center to the recorder, and turning follow mode on shows the current location and tells
        // the controller.
        if (null == ms) {
            ms = mapView = createMapScreen(m);
            trackLayer = new TrackPane(this, ms, MapSymbols.trackColor) {
                @Override
                public void onAnchorMoved() {
                    MapLayer2D.this.getSurface().addPoint(mapView.getCurrentLocation());
                }

                @Override
                public void setFollowMode(boolean mode) {
                    super.setFollowMode(mode);
                    if (mode) {
                        showCurrentLocation(true);
                    }
                    MapLayer2D.this.controller.onSleep(mode);
                }
            };
            gpsLayer = new TrackOverlay(this, ms, MapSymbols.spurColor);
            updateGpsEnabled();
            placeLayer = new PoiDrawingPane(this);
        } else {
            // Later loads reuse the screen, passing the heading offset only while the controller
            // follows.
            if (isSelected()) {
                mapView.loadMap(m, HeadingTracker.getOffset(), oldLoc);
            } else {
                mapView.loadMap(m, 0, oldLoc);
            }
        }
        if (map instanceof OfflineMap) {
            mapView.onDataChanged((OfflineMap) map);
        }
        if (!sameRoute) {
            mapView.setEnabled(true);
            listener.setGridVisible(true);
        }
        // Picks where to center. If the offline set's bounding box holds the old location, that
        // location is used. Otherwise the set's center point is used when the box holds it, or
        // else the box center, and that choice is marked isDuplicated so that its grid point is
        // used.
        if (!ms.isAnimating()) {
            int[] pt = m.getCenterPoint();
            Coordinate loc;
            boolean isDuplicated;
            BoundingBox box = map2 != null ? map2.boundingBox : null;
            if (box != null) {
                if (box.containsPoint(oldLoc)) {
                    isDuplicated = false;
                    loc = oldLoc;
                } else {
                    if (map2.centerPoint != null && map2.boundingBox.containsPoint(map2.centerPoint)) {
                        loc = map2.centerPoint;
                    } else {
                        loc = map2.boundingBox.getCenter();
                    }
                    pt = m.locationToGrid(loc);
                    isDuplicated = true;
                }
            } else {
                loc = map2 != null ? map2.centerPoint : null;
                if (loc == null || oldLoc != null) {
                    isDuplicated = false;
                    loc = oldLoc;
                } else {
                    pt = m.locationToGrid(loc);
                    isDuplicated = true;
                }
            }
            // An old location on the grid is animated to only when the loader has an animation and
            // the route stays the same, and it becomes lastLocation. Otherwise the code falls back
            // to lastLocation, then to the map center.
            if (loc != null && m.contains2(loc)) {
                int[] gridPt = m.locationToGrid(loc);
                if (!isDuplicated && m.isInsideMap(gridPt[0], gridPt[1])) {
                    moveMapTo(ms, gridPt[0], gridPt[1], loadingLayer.hasAnimation() && sameRoute, loc);
                    lastLocation = loc;
                } else {
                    moveMapTo(ms, pt[0], pt[1], false, loc);
                }
            } else if (lastLocation != null && m.contains2(lastLocation)) {
                int[] gridPt = m.locationToGrid(lastLocation);
                if (m.isInsideMap(gridPt[0], gridPt[1])) {
                    moveMapTo(ms, gridPt[0], gridPt[1], false, lastLocation);
                } else {
                    moveMapTo(ms, pt[0], pt[1], false, null);
                }
            } else {
                moveMapTo(ms, pt[0], pt[1], false, null);
            }
            loadingLayer.setShown(false);
            loadingLayer.setEnabled(false);
            // From here on input and fixes are accepted, and setZoom applies the scale that
            // applyState worked out.
            stopped = false;
            setZoom(highScale);
        } else {
            loadingLayer.setShown(false);
            loadingLayer.setEnabled(false);
            // While the screen animates, the map is only moved to grid origin and marked started,
            // without a zoom change.
            moveMapTo(ms, 0, 0, false, null);
            stopped = false;
        }
        // Reprojects the shown track, the GPS trace and the target marker onto the new map.
        setCurrentMap(currentMap);
        mapView.needsReload = false;
        repaint();
        mapChanging = false;
        if (!sameRoute) {
            loadingLayer.createBuffer();
            getRouteCoords();
        }
        // Only offline map sets are reported to the listener.
        if (map2 != null) {
            listener.showMap(this, sameRoute);
        }
        MapView2.launchCurrentMap();
        return true;
    }

    /**
     * Transforms the array in place and returns it; when the map is not rotated the point comes
     * back unchanged.
     */
    private float[] rotateToMap(float[] point) {
        if (isRotated()) {
            rotationMatrix.transform(point, 0, point, 0, 1);
        }
        return point;
    }

    private float[] rotateFromMap(float[] point) {
        if (isRotated()) {
            inverseRotationMatrix.transform(point, 0, point, 0, 1);
        }
        return point;
    }

    /**
     * Opening an overlay saves and disables the POI flag and sizes the overlay. Closing restores
     * the flag only when the saved value was true.
     */
    private void setOverlay(RouteRectangleScreen overlay) {
        if (overlay != null) {
            gpsWasEnabled = PoiManager.getInstance().isEnabled();
            PoiManager.getInstance().setEnabledFlag(false);
            placeLayer.refresh();
            overlay.scrollBy(zScale);
            overlay.refresh();
        } else if (gpsWasEnabled) {
            PoiManager.getInstance().setEnabledFlag(gpsWasEnabled);
            placeLayer.refresh();
        }
        overlay2 = overlay;
    }

    /**
     * The track layer is disabled while its track is reprojected, so no half-updated track is
     * painted, and then it gets its earlier state back.
     */
    private void setCurrentMap(MapDescriptor newValue) {
        currentMap = newValue;
        if (trackLayer != null && trackLayer.getTrack() != null) {
            boolean wasEnabled = trackLayer.isEnabled();
            trackLayer.setEnabled(false);
            updateTrack(trackLayer.getTrack(), true, false);
            trackLayer.setEnabled(wasEnabled);
        }
        if (gpsLayer != null) {
            gpsLayer.appendWaypoint(newValue);
        }
        if (trackLayer != null) {
            Track shown = trackLayer.getTrack();
            if (shown != null) {
                // A track point matching the target-point name for this map becomes the marker and
                // centers the map on it.
                TrackPoint point = shown.findFirstMatch(StringTable.targetPoint, newValue);
                if (point != null) {
                    setMarker(point, true);
                }
            }
        }
        if (placeLayer != null) {
            placeLayer.refresh();
        }
    }

    /**
     * Ignored while stopped. Going from visible to hidden clears position flags 2 and 64, switches
     * heading tracking off and hides the grid. Going from hidden to visible restores a saved mode
     * 1 with flag 64, or sets flag 2 when neither flag is set, and requests a fresh location. The
     * track layer is unpaused in every case.
     */
    private void updateTrackingState(boolean wasVisible, boolean isVisible) {
        if (stopped) {
            return;
        }
        if (wasVisible && !isVisible) {
            MapLayer.posButton.clearFlag(2);
            MapLayer.posButton.clearFlag(64);
            HeadingTracker.applyState(false);
            listener.setGridVisible(false);
            trackLayer.setSelectedIndex(0);
            mapView.refresh();
            listener.release();
        }
        if (!wasVisible) {
            listener.setGridVisible(isVisible);
            if (isVisible) {
                boolean onState = MapLayer.posButton.hasFlag(2);
                boolean followState = MapLayer.posButton.hasFlag(64);
                if (savedGpsMode == 1) {
                    HeadingTracker.applyState(true);
                    HeadingTracker.mode = savedGpsMode;
                    savedGpsMode = 0;
                    MapLayer.posButton.clearFlag(2);
                    MapLayer.posButton.setFlag(64);
                } else if (!(onState || followState)) {
                    MapLayer.posButton.setFlag(2);
                }
                LocationProvider.refreshCurrent();
                listener.release();
            }
            // On multithreaded setups the next release recenters, through recenterPending.
            if (!AppSettings.instance.isSingleThreaded()) {
                recenterPending = true;
            }
        }
        trackLayer.setPaused(false);
    }

    /**
     * A single-threaded setup places the map by coordinate and ignores x and y. Otherwise the grid
     * point is used and the coordinate is ignored.
     */
    private static void moveMapTo(MapScreen ms, int x, int y, boolean reset, Coordinate oldLoc) {
        if (AppSettings.instance.isSingleThreaded()) {
            if (oldLoc != null) {
                ms.locateOnMap(oldLoc);
            }
        } else {
            ms.moveAndRefresh(x, y, reset);
        }
    }

    /**
     * Restores the following state, heading activity and heading, and for an offline set selects
     * the level nearest the saved scale. When that is level 0, the extra zoom is the saved scale's
     * share of the file scale, rounded; results outside 2 to 7 become 1. A file scale of 8000,
     * pixelFactor 1 and saved 2000 give 8000 / 2000 + 0.5 = 4.5, so the extra zoom is 4.
     */
    private int applyState(TileRequest state, MapDescriptor2 map) {
        int highScale = 1;
        if (state != null) {
            controller.applyStateKeepFresh(state.active);
            HeadingTracker.setActive(state.pending);
            if (state.zoom != -1) {
                setHeading(state.zoom);
            }
            if (map != null && state.zoomLevel != -1 && map instanceof OfflineMap) {
                OfflineMap offlineMap = (OfflineMap) map;
                final int nearest = offlineMap.nearestDescriptor(state.zoomLevel);
                if (nearest >= 0) {
                    offlineMap.setCurrentIndex(nearest);
                    if (nearest == 0) {
                        double action = offlineMap.getMapFile().getScale() / pixelFactor;
                        if (action > 0) {
                            highScale = (int) ((action / state.zoomLevel) + 0.5);
                            if (highScale < 2 || highScale >= 8) {
                                highScale = 1;
                            }
                        }
                    }
                }
            }
        }
        return highScale;
    }

    /**
     * Resizes the loader and the open map to the layer's new size. If the map screen rejects the
     * size with IllegalArgumentException, the map is closed, a warning is shown and the exception
     * is thrown on; without an open map only the viewport size is stored.
     */
    @Override
    public void reset() {
        super.reset();
        final int width = getWidth();
        final int height = getHeight();
        loadingLayer.handleTap(width, height);
        if (mapView != null && !stopped) {
            try {
                mapView.handleTap(width, height);
            } catch (IllegalArgumentException e) {
                close();
                AppActions.showWarning(StringTable.displaySetting, StringTable.mapDisplayUnsupported);
                throw e;
            }
        } else {
            MapView3.setViewport(width, height, null);
        }
        repaint();
    }

    /**
     * Sets stopped first so new fixes are refused, then waits in steps of 100 ms, at most 40
     * times, for running fixes. The wait releases the monitor, so the finally block in onFix can
     * decrement and notify. On timeout the counter is forced to zero and an error is logged.
     */
    public synchronized void pauseMap(boolean canceled, boolean disposed) {
        stopped = true;
        if (!AppSettings.instance.isSingleThreaded()) {
            // give running location updates up to four seconds to finish
            int loop = 40;
            while (pendingTasks > 0 && loop-- > 0) {
                try {
                    this.wait(100);
                } catch (InterruptedException e) {
                    /* ignore */
                }
            }
            if (loop <= 0) {
                pendingTasks = 0;
                AppLog.logErrorLine("MapCanvas sync. Error!");
            }
        }
        if (mapView != null) {
            mapView.reset();
        }
        currentMap = null;
        controller.onWindowFocus(canceled);
        // A pause that is part of a same-route change keeps the route and loader. Otherwise the
        // route is dropped, the loader shows busy, and the track layer is disabled when disposed
        // is true.
        if (!canceled) {
            busy = false;
            loadingLayer.setImages(null, null);
            loadingLayer.setBusy(true);
            loadingLayer.setEnabled(true);
            if (mapView != null) {
                mapView.setEnabled(false);
            }
            if (disposed && trackLayer != null) {
                trackLayer.setEnabled(false);
            }
            currentRoute = null;
            PackLoader.release();
        }
    }

    /**
     * Map screen callbacks are ignored while the loader is shown. Action 1 repaints, action 2
     * shows the maximum-zoom message, and action 3 clears the message; 2 and 3 do nothing while
     * stopped.
     */
    protected MapScreen createMapScreen(MapDescriptor m) {
        return new MapScreen(this, m, loadingLayer) {
            @Override
            public void setMode(int action) {
                if (MapLayer2D.this.loadingLayer.shown) {
                    return;
                }
                switch (action) {
                case 1:
                    MapLayer2D.this.repaint();
                    break;

                case 2:
                    if (!MapLayer2D.this.stopped) {
                        MapLayer2D.this.listener.addWaypoint(StringTable.maxZoomLevel, 1);
                        MapLayer2D.this.refreshOnce();
                    }
                    break;

                case 3:
                    if (!MapLayer2D.this.stopped) {
                        MapLayer2D.this.listener.addWaypoint(null, 1);
                        MapLayer2D.this.repaint();
                    }
                    break;
                }
            }
        };
    }

    @Override
    public MapDescriptor2 getDescriptor() {
        return getMap();
    }

    @Override
    public MapView.MapType getMapType() {
        return MapView.MapType.MAP_TYPE_2D;
    }

    @Override
    public void setCenter(Poi poi) {
        if (placeLayer != null) {
            placeLayer.selectEndpoint(poi);
        }
    }

    /**
     * Paints the map and its layers in order: tiles, track, GPS trace, places, track orientation,
     * compass, overlay and letterbox. Any throwable is logged so the paint loop keeps going.
     */
    @Override
    public void paintOverlay(Graphics g) {
        try {
            // While stopped, without a map screen, or during a zoom preview, only the loader is
            // drawn.
            if (stopped || mapView == null || loadingLayer.shown) {
                loadingLayer.handleCommand(g);
                return;
            }
            // While the loader is on, it keeps drawing, and runnableRepaint hides it once its
            // transition ends.
            if (loadingLayer.isEnabled()) {
                loadingLayer.handleCommand(g);
                loadingLayer.postAction(runnableRepaint);
                return;
            }
            final MapView2 mapViewImpl = mapView;
            final int tx = MapView3.getX();
            final int ty = MapView3.getY();
            boolean rotationEnabled = compassLayer.isEnabled();
            final int factor = getHeight2();
            final boolean rotated = isRotated();
            final Painter painter = g instanceof Painter ? (Painter) g : null;
            final int deg;
            // With the compass on, the heading is snapped to 30-degree steps, except that a
            // rotated map in mode 0 uses 0. With the compass off the heading is used as it is, or
            // 0 once after pause.
            if (rotationEnabled) {
                if (!rotated || HeadingTracker.mode != 0) {
                    deg = HeadingTracker.snapHeading(30, heading, rotationTarget);
                } else {
                    deg = 0;
                }
            } else if (!resetHeading) {
                deg = heading;
            } else {
                resetHeading = false;
                deg = 0;
            }
            updateRotation();
            if (painter != null) {
                // The painter's active mode is switched off once when the zoom factor is 1 or less
                // and the map is either unrotated or mid-animation; otherwise flinging records
                // that it should be active.
                if (factor <= 1 && (!rotated || rotationAngle != -1)) {
                    if (flinging) {
                        flinging = false;
                        painter.setActive(false);
                    }
                } else {
                    flinging = true;
                }
                // During a rotation animation the painter uses rotationAngle, and the compass gets
                // 360 minus that angle. Otherwise a differing snapped heading starts an animation:
                // heading 90 with deg 60 calls animateRotation(270, 300, 60).
                if (HeadingTracker.mode != 0 || rotated) {
                    float angle = rotationAngle;
                    if (angle > -1) {
                        painter.setScale(angle);
                        setCompassAngle(360 - (int) rotationAngle);
                    } else {
                        int current = heading;
                        if (current != deg) {
                            animateRotation(360 - current, 360 - deg, deg);
                        }
                        setCompassAngle(heading);
                        if (rotated) {
                            painter.setActive(flinging);
                            painter.setScale(360 - heading);
                        }
                    }
                }
                // A zoom factor above 1 scales the opacity while tiles are drawn; after the map is
                // drawn it is set to the inverse, 1 divided by the factor.
                if (factor > 1) {
                    painter.setActive(flinging);
                    painter.setOpacity(factor);
                }
            }
            // The camera transform is applied only when a refresh is pending at zoom 1, and the
            // canvas is restored on both exit paths.
            final boolean saveCanvas = AppController.pendingRefresh && getZoomLevel2() == 1;
            if (saveCanvas) {
                CanvasOps.applyCameraTransform(g);
            }
            // If the map screen does not handle the paint, the loader's last animation frame is
            // drawn in its place.
            if (!mapViewImpl.handleCommand(g)) {
                MapLogo.MapLogoAnimation anim = this.loadingLayer.animation;
                if (anim != null) {
                    anim.paint(g);
                }
            }
            if (painter != null && factor > 1) {
                painter.setOpacity(1f / factor);
            }
            // Without tiles, no layers are drawn over the empty map.
            if (!mapViewImpl.hasTiles()) {
                if (saveCanvas) {
                    CanvasOps.restoreCanvas(g);
                }
                return;
            }
            boolean tracking = trackLayer.isEnabled();
            boolean drawOrientation;
            // paintRoute reports whether the track's orientation should be drawn; a disabled track
            // resets rotationTarget.
            if (tracking) {
                drawOrientation = trackLayer.paintRoute(g, false, tx, ty);
            } else {
                rotationTarget = -1;
                drawOrientation = false;
            }
            if (gpsLayer != null && gpsLayer.isEnabled()) {
                gpsLayer.paintRoute(g, false, tx, ty);
            }
            if (placeLayer != null && placeLayer.isEnabled()) {
                placeLayer.drawEndpoints(g, tx, ty);
            }
            if (drawOrientation) {
                if (rotationEnabled) {
                    trackLayer.drawTrack(g);
                }
                // When the track is not running, its heading plus 90, modulo 360, becomes the
                // rotation target: a track heading of 300 gives 30.
                if (!trackLayer.running) {
                    rotationTarget = (trackLayer.heading + 90) % 360;
                } else {
                    rotationTarget = -1;
                }
                // In navigation the compass is left out for this frame.
                if (trackLayer.navigationEnabled) {
                    rotationEnabled = false;
                }
            } else {
                rotationTarget = -1;
            }
            if (rotationEnabled) {
                ReticlePane compass = this.compassLayer;
                if (tracking && drawOrientation) {
                    compass.drawStatic(g);
                } else {
                    compass.handleCommand(g);
                }
            }
            RouteRectangleScreen overlay = this.overlay2;
            if (overlay != null) {
                overlay.handleCommand(g);
            }
            mapViewImpl.paintLetterbox(g);
            if (saveCanvas) {
                CanvasOps.restoreCanvas(g);
            }
            // Set only after a complete frame.
            MapView3.blinkRequested = true;
        } catch (Throwable t) {
            t.printStackTrace();
            AppLog.logErrorTrace(StringTable.err0061MapPaint, t);
        }
    }

    /**
     * Shows the tile-download task for the overlay's two corners with flag false. When the task
     * hides, the listener is shown again along with an info message, and the overlay is closed
     * right after the task is opened.
     */
    public void showRouteDialog() {
        setNightMode(false);
        listener.setEditable(true);
        AppController.getPlatform().setCurrent(new TileDownloadTask(getPlaceCoords(),
                (OfflineMap) getMap(), false) {
            @Override
            public void hide() {
                MapLayer2D.this.listener.setEditable(false);
                AppController.getPlatform().setCurrent(MapLayer2D.this.listener);
                AppActions.showInfo(StringTable.information,
                        StringTable.tilesDeleted);
            }
        });
        setOverlay(null);
    }

    /**
     * The same task with flag true. On hide, fillStatus fills error[0], and its result chooses
     * which of the two titles goes with that text.
     */
    public void showLocationDialog() {
        setVisibleState(false);
        listener.setEditable(true);
        AppController.getPlatform()
                .setCurrent(new TileDownloadTask(getPlaceCoords(), (OfflineMap) getMap(), true) {
                    @Override
                    public void hide() {
                        MapLayer2D.this.listener.setEditable(false);
                        AppController.getPlatform().setCurrent(MapLayer2D.this.listener);
                        String[] error = new String[1];
                        boolean ok = fillStatus(error);
                        AppActions.showMessage(ok ? StringTable.downloadSummary : StringTable.downloadSuccess, error[0]);
                    }
                });
        setOverlay(null);
    }

    /**
     * No map is passed, so only following, heading activity and heading are restored, not the zoom
     * level.
     */
    @Override
    public void setViewState(TileRequest request) {
        applyState(request, null);
    }

    /**
     * Distances from the offline set for the current file, or null for a plain file or with no map
     * open.
     */
    public float[] getRouteCoords() {
        return currentRoute instanceof OfflineMap && currentMap != null ? ((OfflineMap) currentRoute).getDistances(currentMap) : null;
    }

    /**
     * Ready means the track layer exists and is following; the controller reads it as its lock
     * state.
     */
    @Override
    public boolean isReady() {
        return trackLayer != null && trackLayer.isFollowing();
    }

    @Override
    public void refresh() {
    }

    /**
     * Corners of the open overlay, or two nulls when there is none.
     */
    public Coordinate[] getPlaceCoords() {
        if (overlay2 != null) {
            return new Coordinate[] { overlay2.getStartPoint(), overlay2.getEndPoint() };
        }
        return new Coordinate[] { null, null };
    }

    @Override
    public void show() {
        repaintPending = false;
        repaint();
    }

    /**
     * Press handler. It is refused while stopped, and cancels any key timer before the gesture
     * tracker sees the press.
     */
    @Override
    public boolean isAreaVisible(int absX, int absY, int x, int y) {
        if (stopped) {
            return false;
        }
        touched = true;
        cancelTimerTask();
        gestureDetector.onDown(absX, absY, x, y);
        // The three layer flags are saved, cleared and then put back, so they end as they started.
        boolean isFront = placeLayer != null && placeLayer.enabled;
        boolean hasReticle = trackLayer.enabled;
        boolean hasCompass = gpsLayer.enabled;
        if (placeLayer != null) {
            placeLayer.enabled = false;
        }
        trackLayer.enabled = false;
        gpsLayer.enabled = false;
        if (placeLayer != null) {
            placeLayer.enabled = isFront;
        }
        trackLayer.enabled = hasReticle;
        gpsLayer.enabled = hasCompass;
        return true;
    }

    /**
     * Zoom without the pixelFactor part; 1 before any map screen exists.
     */
    public int getZoomLevel2() {
        return mapView != null ? mapView.getZoomLevel() / pixelFactor : 1;
    }

    @Override
    public void setNavigating(boolean listening) {
        navigating = listening;
        controller.setListening(listening);
    }

    @Override
    public boolean isNavigating() {
        return navigating;
    }

    /**
     * Skips painting while the surface reports busy.
     */
    @Override
    public void paintBackground(Graphics g) {
        if (!this.surface.isBusy()) {
            paintOverlay(g);
        }
    }

    @Override
    public boolean consumesInput() {
        return true;
    }

    /**
     * Both 0 and 360 mean no rotation, so a full turn from a gesture counts as unrotated.
     */
    public boolean isRotated() {
        return heading != 0 && heading != 360;
    }

    /**
     * Resize gesture. While the loader shows a zoom preview, the release ends the preview and
     * zoomBy switches to the level it snapped to.
     */
    @Override
    public boolean isAreaClear(int absX, int absY, int x, int y) {
        touched = true;
        gestureDetector.onResize(absX, absY, x, y);
        if (loadingLayer.isEnabled()) {
            loadingLayer.onRelease(absX, absY, x, y);
            zoomBy(loadingLayer.snapIndex);
        }
        return true;
    }

    /**
     * Matrices are rebuilt only when the heading changed: rotationMatrix turns about the screen
     * center for points, and the inverse about the origin for offsets.
     */
    public void updateRotation() {
        if (lastHeading != heading) {
            lastHeading = heading;
            rotationMatrix.rotate((float) Math.toRadians(lastHeading), getWidth() / 2, getHeight() / 2);
            inverseRotationMatrix.rotate((float) Math.toRadians(lastHeading), 0, 0);
        }
    }

    /**
     * Test-and-set under the monitor. It returns the previous value, so changeRoute can tell
     * whether another change already holds the flag.
     */
    protected synchronized boolean exchangeDrawing(boolean value) {
        final boolean ret = drawing;
        drawing = value;
        return ret;
    }

    /**
     * Selects a place at the rotated point and repaints when one is hit.
     */
    @Override
    public boolean isPointInside(int absX, int absY) {
        float[] pointerPos = rotateToMap(new float[] { absX, absY });
        int x = (int) pointerPos[0];
        int y = (int) pointerPos[1];
        if (placeLayer != null && placeLayer.selectAtPoint(x, y)) {
            repaint();
            return true;
        }
        return false;
    }

    /**
     * Shuts the map down only when it is still open, then cancels the layer.
     */
    @Override
    public void resetView() {
        if (!isClosed()) {
            shutdownMap(false);
        }
        cancel();
    }

    /**
     * The axis with the larger offset drives the fling. Speed is 0.3 times that axis's velocity,
     * capped at 2, divided by the zoom: velocity 5 at zoom 2 gives 0.75, and velocity 10 gives 2 /
     * 2 = 1. Scroll ranges above 600 are halved.
     */
    public void startFling(final float offX, final float offY, final float velX, final float velY) {
        if (flingActive) {
            return;
        }
        flingActive = true;
        final boolean horizontal = offX * offX > offY * offY;
        final float speed = ((horizontal ? velX : velY) * 0.3f) > 2 ? 2.0f / mapView.getZoomLevel() : ((horizontal ? velX : velY) * 0.3f) / mapView.getZoomLevel();

        final int centerX = mapView.getCenterX();
        final int centerY = mapView.getCenterY();
        final int range = AppController.getInstance().getScrollRange() > 600 ? AppController.getInstance().getScrollRange() / 2 : AppController.getInstance().getScrollRange();
        // Captured so the fling stops as soon as another map is applied.
        final MapDescriptor startMap = currentMap;
        setAnimation(new AnimatedLayer(0, 0, 0, 0, 20, 600, 2, true) {
            float lastFrac;
            long lastTime = 0;
            long lagCompensated = 0;
            long startTime = 0;

            // Ending the fling frees the flag, refreshes places and disposes the overlay views.
            @Override
            public Runnable reset() {
                Runnable r = super.reset();
                MapLayer2D.this.flingActive = false;
                MapLayer2D.this.placeLayer.refresh();
                MapLayer2D.this.clearOverlays();
                return r;
            }

            @Override
            public void paint(Graphics g) {
                long now = this.getLastTime();

                // The start is placed 20 ms before the first frame, so elapsed time begins at one
                // frame.
                if (startTime == 0) {
                    startTime = now - 20;
                }
                long elapsed = now - startTime;
                if (lastTime == 0) {
                    lastTime = elapsed;
                }
                long frameDelta = elapsed - lastTime;
                lastTime = elapsed;
                float motionTime = (float) (elapsed - lagCompensated);
                // leave out the time of a delayed frame so the fling does not jump
                if (frameDelta > 30) {
                    // Only the excess beyond a 20 ms frame is removed: a 50 ms gap adds 30 to the
                    // compensated time.
                    long nextCompensated = frameDelta - 20;
                    lagCompensated += nextCompensated;
                    motionTime -= nextCompensated;
                }
                float x = scaleY(motionTime / 600.0f);
                float frac;
                // A non-negative eased value scales speed times range. Otherwise distance follows
                // speed times time minus a quadratic slowdown of 0.002 times half the time
                // squared.
                if (x >= 0) {
                    frac = speed * range * x;
                } else {
                    frac = speed * motionTime - ((motionTime * motionTime / 2) * 0.002f);
                }
                // Stops when the distance stops growing, the map changed or the layer was stopped.
                if (frac < lastFrac || startMap != MapLayer2D.this.currentMap || MapLayer2D.this.stopped) {
                    stopTracking();
                } else {
                    lastFrac = frac;
                    int scrollX;
                    int scrollY;
                    // The minor axis moves in proportion to the offsets. offX 100, offY 50 and
                    // frac 40 give a scroll of (-40, -20) because offX is positive.
                    if (horizontal) {
                        float verticalFrac = (offY / offX) * frac;
                        if (offX > 0) {
                            scrollX = (int) -frac;
                            scrollY = (int) -verticalFrac;
                        } else {
                            scrollY = (int) verticalFrac;
                            scrollX = (int) frac;
                        }
                    } else {
                        float horizontalFrac = (offX / offY) * frac;
                        if (offY > 0) {
                            scrollX = (int) -horizontalFrac;
                            scrollY = (int) -frac;
                        } else {
                            scrollY = (int) frac;
                            scrollX = (int) horizontalFrac;
                        }
                    }
                    // The offset is turned back with the inverse rotation, then added to the
                    // center captured at the start.
                    float[] translate = MapLayer2D.this.rotateFromMap(new float[] { scrollX, scrollY });
                    scrollX = (int) translate[0] + centerX;
                    scrollY = (int) translate[1] + centerY;
                    MapLayer2D.this.mapView.scrollTo(scrollX, scrollY, false);
                }
                MapLayer2D.this.self.paintOverlay(g);
            }

            // The listener is centered on the current location before each draw task is built.
            @Override
            public Runnable createDrawTask(Graphics g) {
                MapLayer2D.this.listener.centerOn(MapLayer2D.this.getLocation());
                return super.createDrawTask(g);
            }
        });
    }

    /**
     * force resets the whole track. Otherwise the new point takes the map screen's position before
     * the layers refresh.
     */
    @Override
    public void onPoint(TrackPoint nextLocation, boolean force) {
        if (force) {
            trackLayer.resetTrack();
        } else if (nextLocation != null) {
            nextLocation.setPosition(mapView.getX(), mapView.getY());
        }
        if (trackLayer != null) {
            trackLayer.refresh();
        }
        if (placeLayer != null) {
            placeLayer.refresh();
        }
        invalidateMap();
    }

    /**
     * applyState runs first so the offline set is on the saved level and the extra zoom is known.
     * A non-zero result from appendTo becomes an exception carrying its text, and the old location
     * comes from the saved state.
     */
    public boolean loadRoute(MapDescriptor2 route, TileRequest state, boolean complete)
            throws Exception {
        int highScale = state != null ? applyState(state, route) : 1;
        Coordinate oldLoc = state != null ? state.source : null;
        StringBuffer err = new StringBuffer();
        if (route.appendTo(err) != 0) {
            throw new Exception(err.toString());
        }
        return changeRoute(complete, route, oldLoc, highScale);
    }

    /**
     * Move handler. A rotate gesture lowers the heading by the gesture angle, unless the loader is
     * showing.
     */
    @Override
    public boolean isAreaOverlapping(int absX, int absY, int x, int y) {
        if (stopped) {
            return false;
        }
        touched = true;
        gestureDetector.onMove(absX, absY, x, y);
        if (!loadingLayer.isEnabled() && gestureDetector.rotated) {
            heading -= (int) gestureDetector.angle;
            repaint();
            return true;
        }
        // A scale gesture that starts while the loader is idle renders the current tiles, possibly
        // at the snapped heading, and opens a zoom preview. It seeds the preview with route
        // distances, the zoom factor and the level index; later moves only drag the preview.
        if (gestureDetector.scaled) {
            if (loadingLayer != null && !loadingLayer.isEnabled() && loadingLayer.isMoved(absX,
                    absY, x, y)) {
                final boolean rotationEnabled = controller.isEffectivelyOn();
                final int originalMode = rotationEnabled && isRotated() ? HeadingTracker.snapHeading(30, heading, rotationTarget) : heading;
                Image newRoute = mapView.renderMapTiles(1, originalMode, false,
                        loadingLayer.animation.frame, false);
                if (loadingLayer != null) {
                    try {
                        loadingLayer.shown = true;
                        loadingLayer.postAction(runnableRepaint);
                        float[] points = getRouteCoords();
                        loadingLayer.scale = getZoomLevel2();
                        loadingLayer.snapIndex = getZoomLevel();
                        loadingLayer.zoomToSteps(newRoute, points);
                        loadingLayer.setEnabled(true);
                        loadingLayer.onPress(absX, absY, x, y);
                    } catch (Exception e) {
                        AppLog.logError("Fehler ", e);
                    }
                }
            }
            loadingLayer.onDrag(absX, absY, x, y);
        }
        return true;
    }

    @Override
    public void invalidate2() {
        repaint();
    }

    /**
     * Asks the current surface to paint again on its own scheduler, not on the calling thread: a
     * tile loader calls this while it holds the tile cache. An animating surface paints itself.
     */
    @Override
    public void repaint() {
        requestRedraw();
    }

    @Override
    public boolean loadMap(MapDescriptor2 map, TileRequest state) throws Exception {
        // Loading a map is always a new route, so the whole load path runs.
        return loadRoute(map, state, false);
    }

    @Override
    public void commit() {
        controller.onPause();
    }

    /**
     * A negative argument means level 0 with extra zoom equal to its magnitude, and a non-negative
     * one means that level with zoom 1. -4 gives level 0 at zoom 4, and 3 gives level 3 at zoom 1.
     * Zooms of 8 or more are ignored. The work runs on its own thread, and a failure logs the
     * level and restores the previous index.
     */
    public void zoomBy(final int zoom) {
        if (!(currentRoute instanceof OfflineMap)) {
            return;
        }
        new LightThread() {
            @Override
            public void doWork() {
                int idx = zoom;
                int level = 1;
                if (idx < 0) {
                    level = idx * -1;
                    idx = 0;
                }
                if (level < 8) {
                    MapLayer2D.this.setZoom(level);
                    MapDescriptor2 route = MapLayer2D.this.currentRoute;
                    if (route instanceof OfflineMap) {
                        OfflineMap oldMap = (OfflineMap) route;
                        int oldIdx = oldMap.getLevelIndex();
                        try {
                            Coordinate loc = MapLayer2D.this.getLocation();
                            oldMap.setCurrentIndex(idx);
                            MapDescriptor map = oldMap.getMapFile();
                            MapLayer2D.this.changeRoute(true, map, loc, level);
                        } catch (Exception e) {
                            AppLog.logError(TextUtils2.fillTemplate(StringTable.err0128OpenMapAtlas, new String[] { "zoom_" + oldIdx }), e);
                            oldMap.setCurrentIndex(oldIdx);
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public Coordinate getCenter() {
        // Center of the map screen, or null before one exists.
        return mapView != null ? mapView.getCurrentLocation() : null;
    }

    public void invalidateMap() {
        repaint();
    }

    /**
     * Animates rotationAngle from From along the difference from HeadingTracker.angleDiff over 600
     * ms. The animation ends when the eased value decreases, and the heading then becomes
     * endHeading. The rotating flag keeps a second animation from starting, and reset restores the
     * same end state.
     */
    public void animateRotation(final float From, final float to, final int endHeading) {
        if (rotating) {
            return;
        }
        rotating = true;
        final long start = AnimatedLayer.now();
        final float diff = HeadingTracker.angleDiff((int) From, (int) to);

        setAnimation(new AnimatedLayer(0, 0, 0, 0, 30, 600, 2, true) {
            float last = -1;

            @Override
            public void paint(Graphics g) {
                float f = scaleX((AnimatedLayer.now() - start) / 600.0f);
                if (last > f) {
                    MapLayer2D.this.rotationAngle = -1;
                    MapLayer2D.this.heading = endHeading;
                    stopTracking();
                } else {
                    MapLayer2D.this.rotationAngle = From + diff * f;
                    if (MapLayer2D.this.rotationAngle < 0) {
                        MapLayer2D.this.rotationAngle += 360;
                    }
                }
                last = f;
                MapLayer2D.this.self.paintOverlay(g);
            }

            @Override
            public Runnable reset() {
                MapLayer2D.this.rotationAngle = -1;
                MapLayer2D.this.heading = endHeading;
                MapLayer2D.this.rotating = false;
                return super.reset();
            }
        });
    }

    /**
     * The track is stored in every case, but it is attached to the GPS trace and tied to the map
     * only when both exist.
     */
    @Override
    public void setTrackData(Track trackData) {
        selectedTrack = trackData;
        if (currentMap != null && gpsLayer != null) {
            if (trackData != null) {
                trackData.setMapSource(currentMap);
            }
            gpsLayer.setTrack(trackData);
            gpsLayer.refresh();
        }
        updateGpsEnabled();
    }

    /**
     * Halves the extra zoom first, so zoom 4 becomes 2. At zoom 1 the offline set moves its index
     * by +1 and that level is loaded at zoom 1.
     */
    @Override
    public void zoomOut() {
        int factor = getZoomLevel2();
        if (factor > 1) {
            setZoom(factor / 2);
            repaint();
            return;
        }
        MapDescriptor2 route = currentRoute;
        if (!(route instanceof OfflineMap)) {
            return;
        }
        OfflineMap oldMap = (OfflineMap) route;
        oldMap.moveIndex(1);
        changeRoute(true, oldMap.getMapFile(), getLocation(), 1);
    }

    /**
     * Release handler. It ends any fling, the press state and rotation, then passes the rotated
     * point to the overlay, the places and the map. The track layer gets it only when no place
     * took it and the track is following.
     */
    @Override
    public boolean isPointOver(int absX, int absY) {
        if (stopped) {
            return false;
        }
        gestureDetector.onUp(absX, absY);
        float[] pointerPos = rotateToMap(new float[] { absX, absY });
        int x = (int) pointerPos[0];
        int y = (int) pointerPos[1];
        if (flingActive) {
            cancelFling();
        }
        touched = false;
        flingActive = false;
        rotating = false;
        if (overlay2 != null) {
            overlay2.handlePointer(x, y);
        }
        boolean isPlace = placeLayer != null && placeLayer.handlePointer(x, y);
        if (mapView.handlePointer(x, y)) {
            if (!isPlace && trackLayer.isEnabled() && trackLayer.isFollowing()) {
                trackLayer.handlePointer(x, y);
            }
            return true;
        }
        return false;
    }

    /**
     * The saved zoom level is the file scale divided by the current zoom: 8000 at zoom 2 saves
     * 4000, which applyState reverses.
     */
    @Override
    public TileRequest getViewState() {
        TileRequest info = new TileRequest();
        if (currentMap != null) {
            info.zoomLevel = currentMap.getScale() / getHeight2();
        }
        info.active = controller.isEffectivelyOn();
        info.pending = HeadingTracker.isActive();
        info.zoom = heading;
        info.source = getLocation();
        return info;
    }

    public void setMapPosition(int x, int y, boolean reset, final int dx, final int dy) {
        if (mapView != null) {
            mapView.setTarget(x, y, reset, false, dx, dy);
        }
    }

    @Override
    public abstract void setSelected(boolean z);

    /**
     * Closes the map once. Cancelling the timer stops every pending task.
     */
    @Override
    public void destroy() {
        if (!stopped) {
            stopped = true;
            close();
            repaint();
        }
        if (timer != null) {
            timer.cancel();
            timerTask = null;
        }
    }

    /**
     * Always one element, null when no map set is open.
     */
    @Override
    public MapDescriptor2[] getMapLayers() {
        return new MapDescriptor2[] { currentRoute };
    }

    /**
     * Adds the outside-map message or clears it, only when the state changes.
     */
    public void setOffTrack(boolean value, Coordinate where) {
        if (offTrack == value) {
            return;
        }
        if (value) {
            listener.addWaypoint(StringTable.gpsOutsideMap, 1);
        } else {
            listener.addWaypoint(null, 1);
        }
        offTrack = value;
    }

    @Override
    public void close() {
        shutdownMap(true);
    }

    /**
     * Sets the following state directly and cancels any rotation angle in progress.
     */
    @Override
    public void setHighlighted(boolean value) {
        controller.applyStateKeepFresh(value);
        rotationAngle = -1;
    }

    /**
     * Key handling. While the map screen is busy or a change holds the drawing flag, keys count as
     * consumed. Key 8 goes to the track layer when following, or else reports isVisible. Other
     * keys scroll: a positive result recenters the listener, and -1 means not handled.
     */
    @Override
    public boolean canZoom(int scale) {
        if (mapView == null) {
            return false;
        }
        if (mapView.isBusy() || drawing) {
            return true;
        }
        int key = getRootValue(scale);
        if (key == 8) {
            if (isReady()) {
                trackLayer.handleKey(key, scale);
                return true;
            }
            return isVisible();
        }
        int factor = mapView.scrollWithDelay(key, scale);
        if (factor > 0) {
            listener.centerOn(getLocation());
        }
        return factor > -1;
    }

    /**
     * Scrolls to the screen point, or places the map by coordinate when that fails.
     */
    public void centerOn(int[] tapPoint, Coordinate loc) {
        if (!tryMoveTo(tapPoint)) {
            moveToLocation(loc);
        }
    }

    /**
     * Any exception from scrolling is logged and read as failure.
     */
    public boolean tryMoveTo(int[] tapPoint) {
        try {
            return mapView.scrollTo(tapPoint[0], tapPoint[1], false);
        } catch (Exception e) {
            AppLog.logError(StringTable.err0060SetLocation, e);
        }
        return false;
    }

    @Override
    public MapDescriptor2 getMap() {
        return currentRoute;
    }

    /**
     * Handles one fix. Location and focus update whenever the fix lands on the map, even while
     * stopped. A stopped layer that is not changing maps only clears the outside-map message. The
     * rest runs once per fix, with the pendingTasks counter kept for pauseMap.
     */
    @Override
    public void onFix(Tracker tracker, GpsFix fix) {
        if (tracker == null) {
            return;
        }
        tracker.reset();
        int state = tracker.getState();
        Coordinate loc = fix != null ? fix.getLocation() : null;
        int[] screenPoint = getScreenPoint(loc);
        final boolean onTrack = screenPoint != null;
        if (onTrack) {
            lastLocation = loc;
            mapView.setFocusPoint(loc);
        }
        if (!mapChanging && stopped) {
            setOffTrack(false, null);
            return;
        }
        // A fix is dropped while another is being handled, with no map screen, while stopped or
        // during a track swap.
        synchronized (this) {
            if (pendingTasks > 0 || mapView == null || stopped || mapChanging) {
                return;
            }
            if (!AppSettings.instance.isSingleThreaded()) {
                pendingTasks++;
            }
        }
        try {
            controller.onEvent(state, onTrack, fix);
            // States 2 and 3 clear busy and the selection, and 3 also resets the heading offset.
            // States 1 and 4 with a location set busy from whether the fix is on the map.
            switch (state) {
            case 2:
                setOffTrack(false, null);
                busy = false;
                trackLayer.setSelectedIndex2(-1);
                break;
            case 3:
                setOffTrack(false, null);
                busy = false;
                trackLayer.setSelectedIndex2(-1);
                HeadingTracker.setOffset(0);
                mapView.repaintNow();
                break;
            case 1:
            case 4:
                if (loc != null) {
                    busy = onTrack;
                    boolean enabled = listener.isReady();
                    if (enabled) {
                        trackLayer.setSelectedIndex2(fix.getStatus());
                    }
                    setOffTrack(!busy, loc);
                    // A fix counts as stale when its satellite count equals 131072.
                    boolean stale = fix.getSatelliteCount() == 131072;
                    if (busy && enabled) {
                        String[] name = listener.getNames(1);
                        if (stale) {
                            // If the previous state was also 1, the network message is not added
                            // again, and the break also skips the centering below for this fix.
                            if (lastState == 1) {
                                break;
                            }
                            listener.addWaypoint(StringTable.positionWithNetwork, 1);
                        } else if ((name != null && name[0] == StringTable.positionWithNetwork)) {
                            listener.addWaypoint(null, 1);
                        }
                    }
                    if (!busy) {
                        HeadingTracker.setOffset(0);
                        mapView.repaintNow();
                    }
                    // While following, an on-map fix recenters the map and the listener, and sets
                    // position flag 2 when neither flag is set.
                    if (screenPoint != null && controller.isEffectivelyOn()) {
                        centerOn(screenPoint, loc);
                        listener.centerOn(loc);
                        if (placeLayer != null) {
                            placeLayer.refresh();
                        }
                        boolean onState = MapLayer.posButton.hasFlag(2);
                        boolean followState = MapLayer.posButton.hasFlag(64);
                        if (!(onState || followState)) {
                            MapLayer.posButton.setFlag(2);
                        }
                    }
                }
            }
            lastState = state;
            if (!repaintPending) {
                repaint();
            }
        } catch (RuntimeException re) {
            // The finally block decrements and notifies even when the fix throws, so pauseMap
            // never waits on a lost count.
            throw re;
        } finally {
            if (!AppSettings.instance.isSingleThreaded()) {
                synchronized (this) {
                    pendingTasks--;
                    this.notify();
                }
            }
        }
    }

    @Override
    public int getZoomLevel() {
        // Level index of an offline set; 0 for a plain file or no map.
        return currentRoute instanceof OfflineMap ? currentRoute.getLevelIndex() : 0;
    }

    /**
     * lastLocation is updated even when there is no map screen or placement fails; the result is
     * null in those cases.
     */
    public int[] moveToLocation(Coordinate loc) {
        int[] position = null;
        try {
            lastLocation = loc;
            if (mapView != null) {
                position = mapView.locateOnMap(loc);
            }
        } catch (Exception e) {
            AppLog.logError(StringTable.err0060SetLocation, e);
        }
        return position;
    }

    @Override
    public void hide2() {
        repaintPending = true;
        // a hidden map leaves the layers, so the map shown in its place gets the touches; finish adds it again
        detach();
    }

    /**
     * Zoom in. Below an extra zoom of 4, the set moves to the next finer level on a worker thread.
     * When there is none, the same level is reloaded and the zoom is doubled, so 2 becomes 4.
     */
    @Override
    public void resume() {
        final int factor = getZoomLevel2();
        if (factor < 4) {
            MapDescriptor2 route = currentRoute;
            if (route instanceof OfflineMap) {
                final OfflineMap oldMap = (OfflineMap) route;
                new LightThread("Open Zoom Map") {
                    @Override
                    public void doWork() {
                        Coordinate loc = MapLayer2D.this.getLocation();
                        boolean changed = oldMap.moveIndex(-1);
                        MapDescriptor map = oldMap.getMapFile();
                        MapLayer2D.this.changeRoute(true, map, loc, 1);
                        if (!changed) {
                            MapLayer2D.this.setZoom(factor * 2);
                            MapLayer2D.this.repaint();
                        }
                    }
                }.start();
            }
        }
    }

    protected void moveTo2(Coordinate loc) {
        moveToLocation(loc);
    }

    @Override
    public int getLayerZPosition() {
        return 1;
    }

    /**
     * When not following, the map center becomes the last location if it is valid; while
     * following, the fix location stays.
     */
    @Override
    public Coordinate getLocation() {
        if (mapView != null) {
            Coordinate loc = mapView.getCurrentLocation();
            if (!controller.isEffectivelyOn() && loc != null && loc.isValid()) {
                lastLocation = loc;
            }
        }
        return lastLocation;
    }

    @Override
    public Track getTrack() {
        return trackLayer == null ? null : trackLayer.getTrack();
    }

    @Override
    public float getScale() {
        return getScaleRatio();
    }

    /**
     * Selected means the controller exists and is following.
     */
    @Override
    public boolean isSelected() {
        return controller != null && controller.isEffectivelyOn();
    }

    @Override
    public void pause() {
        resetHeading = true;
        repaint();
    }

    /**
     * The angle is truncated, so 59.9 becomes 59.
     */
    public void setHeading(float angle) {
        this.heading = (int) angle;
    }

    @Override
    public boolean isClosed() {
        return !isOpen();
    }

    /**
     * Open means a map file is applied and the layer is not stopped.
     */
    @Override
    public boolean isOpen() {
        return currentMap != null && !stopped;
    }

    @Override
    public MapDescriptor getLayer() {
        return currentMap;
    }

    /**
     * Multiplies by pixelFactor and hands the same value to the listener and every layer. Needs
     * mapView, trackLayer and gpsLayer, so it is called only after applyRouteChange has created
     * them.
     */
    public void setZoom(int newScale) {
        newScale *= pixelFactor;
        listener.setScale(newScale);
        mapView.setZoomLevel(newScale);
        trackLayer.setZoomLevel(newScale);
        gpsLayer.setZoomLevel(newScale);
        if (placeLayer != null) {
            placeLayer.setZoomLevel(newScale);
        }
        if (overlay2 != null) {
            overlay2.setZoomLevel(newScale);
        }
    }

    @Override
    public void setNightMode(boolean enabled) {
        // Only enabling opens an overlay; disabling just repaints.
        if (enabled) {
            openOverlay(false);
        }
        repaint();
    }

    /**
     * Key 8 runs once: it starts following when the app is recording and not yet following. Other
     * keys repeat at the given period when it is non-zero, stop following when following, and
     * otherwise may scroll by a key step.
     */
    private class TimerTaskRunner extends TimerTask {
        int repeatCount;
        boolean fired;
        boolean repeating;

        public TimerTaskRunner(int periodBufferY, int delty, int signalI) {
            scheduleRun(periodBufferY, delty, signalI);
        }

        /**
         * Schedules itself on the shared timer, once after the delay for key 8 or a zero period,
         * and periodically otherwise.
         */
        private void scheduleRun(int periodBufferY, int delty, int signalI) {
            this.repeatCount = periodBufferY;
            if (periodBufferY != 8 && signalI != 0) {
                timer.schedule(this, delty, signalI);
            } else {
                timer.schedule(this, delty);
            }
        }

        @Override
        public void run() {
            fired = true;
            if (repeatCount == 8) {
                if (!controller.isEffectivelyOn() && AppContext.getApplication().isRecording()) {
                    setHighlighted(true);
                }
            } else if (controller.isEffectivelyOn()) {
                setHighlighted(false);
            } else if (repeating && !stopped && !mapView.isBusy() && !isDisplayed()) {
                mapView.scrollByKeyStep(repeatCount, -1, 12);
            }
        }
    }

    /**
     * Swaps the shown track. While stopped, it only clears the layer when given null. Otherwise it
     * waits for running fixes as pauseMap does, ties the track to the map, and marks mapChanging
     * so new fixes are dropped until the end.
     */
    protected void updateTrack(Track trackService, boolean silentUpdate, boolean tracking) {
        if (mapView == null) {
            return;
        }
        if (stopped) {
            if (trackService == null) {
                if (trackLayer != null) {
                    trackLayer.setTrack(null);
                    trackLayer.setEnabled(false);
                }
            }
            return;
        }
        if (!AppSettings.instance.isSingleThreaded()) {
            mapChanging = true;
            synchronized (this) {
                // give running location updates up to four seconds to finish
                int loop = 40;
                while (pendingTasks > 0 && loop-- > 0) {
                    try {
                        this.wait(100);
                    } catch (InterruptedException e) {
                        /* ignore */
                    }
                }
                if (loop <= 0) {
                    pendingTasks = 0;
                    AppLog.logErrorLine("MapCanvas sync. Error!");
                }
            }
        }
        if (currentMap != null && trackService != null) {
            trackService.setSimplify(true);
            trackService.setMapSource(currentMap);
        }
        // When the layer accepts the track and the track has points on the map, the layer update
        // runs on the default executor. A non-silent update starts the controller and shows the
        // layer, paused for a merged named track unless tracking. Tracking turns on follow mode.
        if (trackLayer.setTrack(trackService)) {
            if (currentMap != null && trackService != null && trackService.getPointCount() > 0 && currentMap.containsAnyCoordinate(
                    trackService.getPoints())) {
                final Track trackToUpdate = trackService;
                final boolean toAdd2 = silentUpdate;
                final boolean toAdd3 = tracking;
                TaskExecutor.runDefault(new Runnable() {
                    @Override
                    public void run() {
                        if (!toAdd2) {
                            listener.setGridVisible(false);
                            controller.onStart();
                            trackLayer.setPaused(false);
                            String name = trackToUpdate.getFirstPoint().getField(0);
                            if (!toAdd3 && trackToUpdate.merged && name != null) {
                                trackLayer.setPaused(true);
                            } else if (!controller.isEffectivelyOn()) {
                                HeadingTracker.setOffset(0);
                            }
                            trackLayer.setEnabled(true);
                        }
                        if (toAdd3) {
                            trackLayer.setFollowMode(true);
                        }
                        trackLayer.refresh();
                        repaint();
                    }
                });
            }
        } else {
            // A rejected track hides a following or paused layer unless the update is silent, and
            // follow mode follows the tracking argument.
            if (!silentUpdate && (trackLayer.isFollowing() || trackLayer.isPaused())) {
                trackLayer.setEnabled(false);
                if (!controller.isEffectivelyOn()) {
                    HeadingTracker.setOffset(0);
                }
            }
            trackLayer.setFollowMode(tracking);
        }
        if (trackService != null && trackService.merged) {
            if (placeLayer != null) {
                placeLayer.selectedIndex = 0;
            }
        }
        // A non-silent update releases the map controller and selects this layer.
        if (!silentUpdate) {
            AppContext.getApplication().getMapController().release();
            setSelected(true);
        }
        mapChanging = false;
        updateGpsEnabled();
    }

    /**
     * A null point centers on grid origin; otherwise its pixel position serves as both target and
     * offset.
     */
    @Override
    public void setMarker(TrackPoint q_, boolean tracking) {
        if (q_ == null) {
            setMapPosition(0, 0, tracking, 0, 0);
        } else {
            int px = q_.posX;
            int py = q_.posY;
            setMapPosition(px, py, tracking, px, py);
        }
    }

    /**
     * Repeats every 25 ms after the first delay.
     */
    protected void scheduleTimer2(final int key, int delay0) {
        startTimerTask(key, delay0, 25);
    }

    /**
     * Applies the tracking phase to the controller, moves to the location, and deselects the
     * layer.
     */
    @Override
    public void moveTo(Phase trackingMode, Coordinate location) {
        controller.onCancel(trackingMode);
        moveTo2(location);
        if (trackingMode != null && placeLayer != null) {
            placeLayer.refresh();
        }
        setSelected(false);
        listener.centerOn(location);
        repaint();
    }

    @Override
    public void invalidate() {
        controller.onResume();
    }

    /**
     * Does nothing while a task is pending or without a timer.
     */
    protected void startTimerTask(int key, int delay0, int delayI) {
        if (timerTask == null) {
            if (timer != null) {
                timerTask = new TimerTaskRunner(key, delay0, delayI);
            }
        }
    }

    /**
     * Tap handler in map space. Drags taken by the overlay, a following track or the places
     * recenter the listener and consume the event. Otherwise a fired timer or a pending recenter
     * is consumed and may start a fling. A tap close to the press is consumed. Following without a
     * touch leaves follow mode. Anything else drags the map.
     */
    @Override
    public boolean isPointOnTrack(int absX, int absY) {
        if (stopped) {
            return false;
        }
        this.gestureDetector.onTap(absX, absY);
        float[] pointerPos = rotateToMap(new float[] { absX, absY });
        int x = (int) pointerPos[0];
        int y = (int) pointerPos[1];
        float[] originalPoint = { root.pressX, root.pressY };
        originalPoint = rotateToMap(originalPoint);
        int offX = (int) originalPoint[0];
        int offY = (int) originalPoint[1];

        MapView2.launchCurrentMap();
        boolean timerFired = cancelTimerTask();
        boolean handledPointerDragged = false;
        if (overlay2 != null && overlay2.handleDrag(x, y)) {
            repaint();
            handledPointerDragged = true;
        }
        if (trackLayer.isEnabled() && trackLayer.isFollowing()) {
            trackLayer.handleDrag(x, y);
            if (placeLayer != null) {
                placeLayer.refresh();
            }
            repaint();
            handledPointerDragged = true;
        }
        if (placeLayer != null && placeLayer.handleDrag(x, y)) {
            repaint();
            handledPointerDragged = true;
        }
        if (handledPointerDragged) {
            listener.centerOn(getLocation());
            return true;
        }
        float velX = 0;
        float velY = 0;

        boolean speed;
        boolean consumed;
        if (!controller.isEffectivelyOn() && (timerFired || recenterPending)) {
            recenterPending = false;
            // A fling starts only when no timer fired, there is no heading offset, and either
            // scale exceeds 0.1.
            if (!timerFired && mapView != null && HeadingTracker.getOffset() == 0) {
                velX = Math.abs(getScaleX());
                velY = Math.abs(getScaleY());
                speed = velX > 0.1f || velY > 0.1f;
            } else {
                speed = false;
            }
            consumed = true;
        } else {
            speed = false;
            consumed = false;
        }

        if (speed) {
            LayerCanvas touch = root;
            startFling(absX - touch.pressX, absY - touch.pressY, velX, velY);
        } else {
            if (placeLayer != null) {
                placeLayer.refresh();
            }
            listener.centerOn(getLocation());
        }
        if (consumed) {
            return true;
        }
        // GeoMath.isWithin checks the press and tap points against 40, and a match consumes the
        // event.
        if (GeoMath.isWithin(offX, offY, x, y, 40)) {
            switch (HeadingTracker.getOffset()) {
            case 3: {
                int height = MapView3.viewHeight;
                int height2 = MapView3.viewHeight;
                break;
            }
            case 5: {
                int height = MapView3.viewHeight;
                break;
            }
            case 6: {
                int height = MapView3.viewHeight;
                break;
            }
            }
            return true;
        }
        // Leaving follow mode saves HeadingTracker.mode so that updateTrackingState can restore
        // it.
        if (controller.isEffectivelyOn() && !touched) {
            savedGpsMode = HeadingTracker.mode;
            setHighlighted(false);
        } else {
            mapView.handleDrag(x, y);
        }
        tapPoint[0] = x;
        tapPoint[1] = y;
        return false;
    }

    /**
     * Returns whether the task had already run, so a tap after a key repeat or long press is
     * handled differently. Cancelling also clears the map screen's key state.
     */
    protected boolean cancelTimerTask() {
        boolean z = false;
        if (timerTask != null && timer != null) {
            z = timerTask.fired;
            timerTask.cancel();
            mapView.keyHandled = false;
            timerTask = null;
            repaint();
        }
        return z;
    }

    /**
     * Drag handler, skipped while stopped, following or rotating. Moving more than 50 pixels from
     * the press (squared distance above 2500) cancels the timer and marks a recenter; dx 30, dy 40
     * gives exactly 2500 and does not.
     */
    @Override
    public boolean isPointNear(int absX, int absY) {
        if (!stopped && !controller.isEffectivelyOn() && !gestureDetector.rotated) {
            float[] pointerPos = rotateToMap(new float[] { absX, absY });
            int x = (int) pointerPos[0];
            int y = (int) pointerPos[1];
            mapView.onPointerPressed(x, y);
            if (trackLayer.isEnabled() && trackLayer.isFollowing()) {
                trackLayer.onPointerPressed(x, y);
            } else if (2500 < MathUtil.distanceSquared(root.pressX,
                    root.pressY, x, y)) {
                if (timerTask != null) {
                    cancelTimerTask();
                }
                recenterPending = true;
            }
        }
        return false;
    }

    /**
     * Binding a recorder makes the new track followed; unbinding passes false.
     */
    @Override
    public void bind(TrackRecorder recorder, Track trackData) {
        trackListener = recorder;
        updateTrack(trackData, false, recorder != null);
    }

    @Override
    public void setTrack(Track trackData) {
        updateTrack(trackData, false, false);
    }

    @Override
    public LayerProvider getOverlay() {
        return null;
    }

    @Override
    public String toString() {
        return "MapLayer2D " + layerName;
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public TrackRecorder getSurface() {
        return trackListener;
    }

    @Override
    public boolean isLevelSupported(int factor) {
        // Refused while stopped or when the track is following or paused; otherwise a timer for
        // the key starts after 750 ms.
        if (stopped || trackLayer.isFollowing() || trackLayer.isPaused()) {
            return false;
        }
        scheduleTimer2(factor, 750);
        return true;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    /**
     * The tiled map is drawn on the canvas and steered through the screen's controls.
     */
    @Override
    public boolean hasOwnControls() {
        return false;
    }

    @Override
    public GrantState getLock() {
        return MapLayer.getGrant();
    }

    /**
     * Visible means the place layer is on and announces a selection.
     */
    @Override
    public boolean isVisible() {
        return placeLayer != null && placeLayer.isEnabled() && placeLayer.announceSelected();
    }

    @Override
    public void setVisibleState(boolean visible) {
        if (visible) {
            // Only making it visible opens an overlay; hiding just repaints.
            openOverlay(true);
        }
        repaint();
    }

    @Override
    public int getHeight2() {
        // Raw zoom including pixelFactor, which getViewState uses as the divisor.
        return mapView != null ? mapView.getZoomLevel() : 1;
    }

    /**
     * Always drops the map set, and cancels the pending timer task so it cannot act on a closed
     * map.
     */
    public void shutdownMap(boolean close) {
        pauseMap(false, close);
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        mapChanging = false;
    }

}
