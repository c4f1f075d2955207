/*
 * Shows an OpenGL vector-tile map inside the app's canvas screen framework. It builds the map
 * engine and its layers lazily on the UI thread, from map files under the app's "maps/" directory.
 * Pointer and gesture events go to the renderer and the POI handler. Tracks are drawn as path
 * layers, and GPS and compass updates move and rotate the camera. The flags paused and opened,
 * selectedLocation, followGps and the position button's flags 2 and 64 decide how every handler
 * reacts. finish() opens the map the first time and re-shows it later; resetView() or cancel()
 * hide it, and close() lets the next finish() start it again.
 */
package app.map4;

import app.io.FileJob;
import android.view.View;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.bootstrap.OrientationSensor;
import app.bootstrap.SensorListenerRegistry;
import app.core.AppLog;
import app.core.OrientationReceiver;
import app.core.ExecutorId;
import app.core.FloatListener;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.IconLoader;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.map.Layers;
import org.oscim.map.Map;
import app.engine2.MapTheme;
import app.geo.HeadingTracker;
import app.geo.LocationProvider;
import app.geo.Projection;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.geo2.Tracker;
import app.geo3.GeoMath;
import app.license.LicenseManager;
import app.maps2.LayerProvider;
import app.maps2.LocationRenderer;
import app.maps2.MapHost;
import app.maps2.MapRotationController;
import app.maps2.RouteArrowLayer;
import app.maps2.TileRequest;
import app.maps2.TouchMapView;
import org.oscim.layers.PathLayer;
import app.overlay.LocationOverlay;
import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import app.poi.Poi;
import app.tiles2.MultiSourceTileSource;
import org.oscim.layers.tile.vector.VectorTileLayer;
import app.track3.Track;
import app.track3.TrackPoint;
import app.track4.TrackRecorder;
import app.ui3.AppActions;
import app.ui3.AppController;
import app.ui3.BaseCanvasLayer;
import app.ui3.LayerCanvas;
import app.widget.MapWidget;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.GrantState;
import fendelor.apps.common.Phase;
import fendelor.apps.common.TrackController;
import fendelor.apps.common.TrackView;

public class VectorMapScreen extends BaseCanvasLayer implements
    MapView, TrackView, Projection, OrientationReceiver, FloatListener, MapHost
{
	
	static {
		// Loads the native library when the class is first initialized; if it cannot be found,
		// class initialization fails with an UnsatisfiedLinkError.
		System.loadLibrary("utils3d");
	}
	
	/**
	 * Map file used to convert locations to grid and pixel points in moveCameraTo and onFix;
	 * loadMap sets it to the world map's file.
	 */
	protected MapDescriptor scene;
	protected MapDescriptor2 routeLayer;
	protected MapDescriptor2 activeLayer;
	/**
	 * Grid point of the last location passed through moveCameraTo, stored even while the view is
	 * not opened.
	 */
	protected int screenX;
	protected int screenY;
	protected int viewWidth;
	protected int viewHeight;
	protected Coordinate firstLocation;
	protected Track currentTrack;
	protected boolean gpsFixed;
	/**
	 * State reported by the previous onFix call, stored for every state, including ones the switch
	 * ignores.
	 */
	private int lastGpsState;
	/**
	 * HeadingTracker mode saved when the user pans during navigation; onNavChanged restores it
	 * when navigation turns on again and then resets it to 0.
	 */
	private int savedMode;
	private SensorListenerRegistry sensorListener;
	/**
	 * Set once a gesture start, change or end, or a navigation toggle has been handled;
	 * isPointOnTrack only treats a release as a user pan while this is still false.
	 */
	private boolean touchHandled;
	private TrackRecorder routeSelection;
	private int travelMode;
	private Timer autoCloseTimer;
	private TimerTask autoCloseTask;
	private MultiSourceTileSource mapSource;
	private VectorTileLayer tileSource;
	private LabelLayer markerOverlay;
	private BuildingLayer trackOverlay;
	private PathLayer trackLine;
	private PathLayer altTrackLine;
	private PathLayer headingMarker;
	private RouteArrowLayer cursorLayer;
	private PoiMapScreen gestureHandler;
	private LocationRenderer cameraController;
	private Timer gpsTimer;
	public MapRotationController camera;
	private boolean navigating;
	/**
	 * Camera scale seen by the previous onAttach call, so the host is told only when the scale
	 * really changes.
	 */
	private double lastScale;
	public boolean opened;
	public boolean followGps = false;
	protected Coordinate selectedLocation = null;
	protected int heading = 0;
	protected int pitch = 0;
	private int[] scratchPoint = new int[2];
	private boolean paused = false;
	/**
	 * While true, moveCameraTo and its animation leave the camera where the user dragged it.
	 */
	private boolean userPanned = false;
	public float offsetX = 0;
	public float offsetY = 0;
	public float offsetZ = 0;
	/**
	 * Map rotation in degrees, kept as 360 minus the controller's raw angle; getViewState saves it
	 * and pause() turns it back to 0.
	 */
	private float headingDeg = 0;
	/**
	 * Toggles between 0 and 1 on each position update, so the position square is drawn on every
	 * other update.
	 */
	public int dashPhase = 0;
	private Map mapEngine = null;
	private TouchMapView renderer = null;
	private TrackPoint selectedWaypoint = null;
	private boolean routeLoaded = false;
	private MapDescriptor2 worldMap = null;
	private boolean initialized = false;
	private boolean suspended = false;
	private Track pendingTrack = null;
	/**
	 * Snapped heading from the previous update, fed back into HeadingTracker.snapHeading.
	 */
	private int routeSeq = 0;
	private ZoomMenu eventBridge = new ZoomMenu(this);
	private TrackController appHost;
	private LayerCanvas displayManager;
	protected BacklightTimeout navState;
	
	
	/**
	 * Takes the screen that is current when the object is built as the canvas for press
	 * coordinates, and names the nav state's hold timer.
	 */
	public VectorMapScreen(TrackController host) {
		appHost = host;
		displayManager = AppController.getInstance().currentScreen;
		(navState = createNavState()).holdTimer.setName("VT");
	}
	
	
	/**
	 * Posts the start-up to the UI thread. If initMapEngine cannot open the maps folder, it
	 * returns early: the refresh timer never starts and paused keeps its value.
	 */
	private void startMap() {
		DisplayManager.instance.callSerially(new Runnable() {
			@Override
			public void run() {
				if (initMapEngine() == false) return;
				onSizeChanged(getWidth(), getHeight());
				setRefreshTimer(true);
				VectorMapScreen.this.removeFromRoot();
				displayManager.isEnabled(renderer);
				paused = false;
			}
		});
	}
	
	
	/**
	 * True while paused or while neither position-button flag 2 nor 64 is set; moveCameraTo then
	 * jumps to the target instead of animating.
	 */
	private boolean isNotFollowing() {
		if (paused)
			return true;
		else
			return ((MapLayer.posButton.hasFlag(2) == false) &&
				(MapLayer.posButton.hasFlag(64) == false));
	}
	
	
	private void clearState() {
	}
	
	
	/**
	 * The two branches are inverses between a level value and the engine's scale, with 1/scale
	 * linear in the level. For example, level 1000 gives 1/(1000 × 0.0000266619 − 0.000000124) ≈
	 * 37.5, and converting 37.5 back returns about 1000. So a view saved by getViewState comes
	 * back the same in setViewState.
	 */
	private static double convertScale(double zoom, boolean toMeters) {
		return (toMeters) ?
			(1.0 / zoom - -0.0000001244223249200447600) / 0.000026661926768574475
			: 1.0 / (zoom * 0.000026661926768574475 + -0.0000001244223249200447600);
	}
	
	
	private BacklightTimeout createNavState() {
		return new NavState2();
	}
	
	
	/**
	 * Projects the top-left and top-right screen corners to the map and divides their ground
	 * distance by the width in pixels. A zero width gives infinity or NaN.
	 */
	private float metersPerPixel() {
		GeoPoint a = camera.toWorld(0, 0);
		Coordinate screenDist = new Coordinate(a.getLatitude(), a.getLongitude(), 0);
		GeoPoint b = camera.toWorld(getWidth(), 0);
		Coordinate worldDist = new Coordinate(b.getLatitude(), b.getLongitude(), 0);
		return (float)screenDist.distanceTo(worldDist) / (float)getWidth();
	}
	
	
	/**
	 * Off the UI thread, polls every 100 ms with no timeout until the engine exists. On the UI
	 * thread it returns at once, so the result is false if the engine has not been built yet.
	 */
	private boolean waitForEngine() {
		if (!DisplayManager.instance.isUiThread()) {
			while (mapEngine == null) {
				try {
					Thread.sleep(100);
				} catch (Exception e) { }
			}
		}
		return mapEngine != null;
	}
	
	
	/**
	 * Each object is created only while its field is null, so show() can run this again without
	 * duplicating layers. The order matters: the camera before the renderer that takes it, the
	 * engine before any layer, and the base tile layer before the building and label layers built
	 * on it. Layers enter the engine's list in the order shown. Returns false, with no layers,
	 * when the maps folder cannot be opened.
	 */
	private boolean initMapEngine() {
		appHost.exportTracks(null, null, GrantState.GRANTED);
		
		if (camera == null) {
			camera = new MapRotationController() {
				@Override
				public void setAngleRaw(float raw) {
					// A raw angle of 90 stores 270 here and passes 270 to the host.
					headingDeg = 360 - raw;
					appHost.setZoom((int)headingDeg);
				}
				
				@Override
				public void onTick() {
					// On each tick, keeps the arrow and the location target on the selected
					// waypoint, so they follow it while the camera moves.
					if (cursorLayer != null) {
						if (selectedWaypoint != null) {
							cursorLayer.setLocation(selectedWaypoint, true, (followGps == false));
							cameraController.setTarget(new GeoPoint(
								selectedWaypoint.getLatitude(), selectedWaypoint.getLongitude()));
						}
						cursorLayer.updateArrow();
					}
				}
				
				@Override
				protected void onDrag(float dx, float dy, float rate) {
					appHost.setScale(1);
					if (cursorLayer != null) cursorLayer.updateArrow();
				}
				
				@Override
				public void onAttach(MapPosition cam) {
					// Reports to the host only when the scale differs from the last one seen, then
					// records the new value.
					if (lastScale != cam.scale) {
						appHost.setScale(1);
					}
					lastScale = cam.scale;
					if (cursorLayer != null) cursorLayer.updateArrow();
				}
			};
		}
		
		if (renderer == null) {
			renderer = new TouchMapView(MIDlet.getContext(), camera);
			mapEngine = renderer.createMapEngine();
		}
		
		// If the directory lookup throws, path stays empty and "maps/" is joined to that.
		String path = "";
		try {
			path = AppContext.getApplication().getDirectory("app");
		} catch (Exception e) { e.printStackTrace(); }
		path = FileJob.joinPath(path, "maps/");
		if (mapSource == null) {
			mapSource = new FilteredStorageProbe();
		}
		// When opening fails, the engine keeps no base map and callers stop their set-up.
		if (mapSource.open(path, "") == false)
			return false;
		
		// The base map is set once; the layer it returns is shared by the building and label
		// layers below.
		if (tileSource == null) tileSource = mapEngine.setBaseMap(mapSource);
		// Reapplies the stored travel theme; 1000 is the only type that setTravelMode acts on.
		setTravelMode(1000, travelMode);
		
		Layers layers = mapEngine.layers();
		
		if (trackOverlay == null) {
			trackOverlay = new BuildingLayer(mapEngine, tileSource);
			layers.add(trackOverlay);
		}
		
		if (markerOverlay == null) {
			markerOverlay = new LabelLayer(mapEngine, tileSource);
			layers.add(markerOverlay);
		}
		
		if (trackLine == null) {
			trackLine = new PathLayer(
				mapEngine, MapSymbols.trackColor[0], 4);
			layers.add(trackLine);
		}
		
		if (altTrackLine == null) {
			altTrackLine = new PathLayer(
				mapEngine, MapSymbols.spurColor[0], 4);
			layers.add(altTrackLine);
		}
		
		if (headingMarker == null) {
			headingMarker = new PathLayer(
				mapEngine, -16355939, 6);
			layers.add(headingMarker);
		}
		
		if (cursorLayer == null) {
			cursorLayer = new RouteArrowLayer(mapEngine, MapSymbols.accentColor, 6);
			layers.add(cursorLayer);
		}
		
		if (cameraController == null) {
			cameraController = new LocationRenderer(mapEngine);
			layers.add(new LocationOverlay(mapEngine, cameraController));
		}
		// Every initialization points the location renderer's heading back to 0.
		cameraController.setTargetHeading(0);
		
		if (gestureHandler == null) {
			// The POI screen gets this view and adds its own layer after the others.
			gestureHandler = new PoiMapScreen(this);
			gestureHandler.createPoiLayer(mapEngine, layers);
		}
		
		return true;
	}
	
	
	// Periodic redraw while the map is shown
	private void setRefreshTimer(boolean enable) {
		if (enable) {
			// A new Timer is created on every enable, and any previous one is cancelled first.
			if (gpsTimer != null) gpsTimer.cancel();
			gpsTimer = new Timer();
			gpsTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread first after one second and then every second; it
					// skips the redraw while paused or before the engine exists.
					if ((paused == false) && (mapEngine != null))
						mapEngine.updateMap(true);
				}
			}, 1000, 1000);
		}
		else {
			// Disabling cancels without clearing the field; a later enable cancels it again, which
			// has no further effect on a java.util.Timer.
			if (gpsTimer != null) gpsTimer.cancel();
		}
	}
	
	
	/**
	 * Called from NavState2 with the previous and new navigation state, and only acts while opened
	 * and not paused. On → off clears both follow flags and heading tracking, hides the grid and
	 * drops to camera mode 1, keeping the rotation only when a pan saved a mode. Off → on selects
	 * mode 4 and then one of three cases. A saved mode 1 restores heading tracking with only flag
	 * 64. No flag set sets flag 2. Only flag 64 turns heading tracking on. On → on does nothing.
	 */
	private void onNavChanged(boolean oldState, boolean newState) {
		if (isOpened() && (paused == false)) {
			if (oldState && (newState == false)) {
				MapLayer.posButton.clearFlag(2);
				MapLayer.posButton.clearFlag(64);
				HeadingTracker.applyState(false);
				appHost.setGridVisible(false);
				appHost.release();
				if (savedMode == 0) {
					camera.reset();
					cameraController.setTargetHeading(0);
				}
				camera.setMode(1);
				cameraController.setMode(true, false);
			}
			if (oldState == false) {
				appHost.setGridVisible(newState);
				if (newState) {
					boolean auto = MapLayer.posButton.hasFlag(2);
					boolean off = MapLayer.posButton.hasFlag(64);
					camera.setMode(4);
					cameraController.setMode(true, false);
					if (savedMode == 1) {
						HeadingTracker.applyState(true);
						HeadingTracker.mode = savedMode;
						savedMode = 0;
						MapLayer.posButton.clearFlag(2);
						MapLayer.posButton.setFlag(64);
						cameraController.setMode(true, true);
					}
					else if ((auto == false) && (off == false)) {
						MapLayer.posButton.setFlag(2);
						cameraController.setMode(true, true);
					}
					else if (auto == false && off) {
						HeadingTracker.applyState(true);
						cameraController.setMode(true, true);
					}
					LocationProvider.refreshCurrent();
					appHost.release();
				}
				else {
					camera.setMode(1);
					cameraController.setMode(true, false);
				}
				// Marks the touch as handled, so the pointer release that follows a navigation
				// toggle is not treated as a user pan in isPointOnTrack.
				touchHandled = true;
			}
		}
	}
	
	
	@Override
	public void onOrientation(float x, float y, float z, float azimuth) { }
	
	@Override
	public MapDescriptor2 getDescriptor() {
		return activeLayer;
	}
	
	@Override
	public MapType getMapType() {
		return MapType.MAP_TYPE_VT;
	}
	
	@Override
	public void setCenter(Poi poi) { }

	@Override
	public void setViewState(TileRequest o) {
		// A null request is ignored, and the position is kept when the request has no source. 360
		// − o.zoom undoes the 360 − raw step in setAngleRaw, so the heading saved by getViewState
		// comes back. The engine must already exist.
		if (o != null) {
			MapPosition cam = mapEngine.getMapPosition();
			cam.setScale(convertScale(o.zoomLevel, false));
			if (o.source != null) {
				cam.setPosition(o.source.getLatitude(), o.source.getLongitude());
			}
			
			navState.applyStateKeepFresh(o.active);
			HeadingTracker.setActive(o.pending);
			
			mapEngine.setMapPosition(cam);
			camera.setAngle(360 - o.zoom);
			mapEngine.updateMap(true);
		}
	}
	
	@Override
	public boolean isReady() {
		return false;
	}
	
	@Override
	public void reload() {
		// Closes the map source on the default executor, and only while open; nothing here reopens
		// it.
		if (isOpen()) {
			TaskExecutor.runDefault(new Runnable() {
				@Override
				public void run() {
					if (mapSource != null)
						mapSource.close();
				}
			});
		}
	}
	
	@Override
	public int getIndex() {
		return -1;
	}
	
	@Override
	public void show() {
		// Does nothing before the engine exists. The UI runnable runs later, while the refresh
		// timer and paused change at once on the calling thread.
		if (mapEngine != null) {
			((MIDlet)MIDlet.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initMapEngine();
					((MapWidget)mapEngine).getView().setVisibility(View.VISIBLE);
					((MapWidget)mapEngine).setActive(false);
				}
			});
			removeFromRoot();
			setRefreshTimer(true);
			paused = false;
		}
	}
	
	@Override
	public boolean isAreaVisible(int x, int y, int width, int height) {
		// Forwards a gesture start to the renderer; while closed or paused it returns false
		// without forwarding.
		if (! isOpened()) { return false; }
		if (paused) { return false; }
		renderer.sendGestureStart(x, y, width, height);
		touchHandled = true;
		return true;
	}
	
	/**
	 * Stores the size every time. The first call while not opened starts the orientation sensor if
	 * the device has one, creates the sensor registry once and marks the view opened.
	 */
	public void onSizeChanged(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		if (! isOpened() && ! opened) {
			if (sensorListener == null) {
				if (OrientationSensor.isAvailable())
					OrientationSensor.start(this);
				sensorListener = SensorListenerRegistry.create();
			}
			opened = true;
		}
	}
	
	@Override
	public void setNavigating(boolean navigating) {
		navState.setListening(navigating);
	}
	
	@Override
	public void paintBackground(Graphics c) {
		// Draws only before the map has opened. Anchor 3 is HCENTER|VCENTER, centering the logo on
		// the screen. Anchor 17 is HCENTER|TOP, so the label starts 16 px below the logo's bottom
		// edge.
		if (! isOpened()) {
			int x = getWidth() / 2, y = getHeight() / 2;
			Font oldFont = c.getFont();
			Image icon = IconLoader.loadIconPlain("l_logo.png");
			c.drawImage(icon, x, y, 3);
			y += icon.getHeight() / 2 + 16;
			c.setFont(AppController.fontSmallFaceC);
			c.setColor(0x0064CA);
			c.drawString("3D", x, y, 17);
			c.setFont(oldFont);
		}
	}
	
	@Override
	public boolean isNavigating() {
		return false;
	}

	/**
	 * The vector map is drawn on the canvas and steered through the screen's controls.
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
	 * Adds the current map center as a point to the recorder from getSurface, then clears the
	 * arrow's location. Any exception, including a missing recorder, is caught and logged.
	 */
	public void centerOnLocation() {
		try {
			mapEngine.updateMap(true);
			GeoPoint mercator = mapEngine.getMapPosition().getGeoPoint();
			double ln = mercator.getLatitude(), lt = mercator.getLongitude();
			Coordinate point = new Coordinate(ln, lt, 0);
			getSurface().addPoint(point);
			cursorLayer.setLocation(null, true, false);
			cursorLayer.updateArrow();
		}
		catch (Exception e) {
			AppLog.writeLog("Error editTrack(): " + e);
		}
	}
	
	@Override
	public boolean isAreaClear(int x, int y, int width, int height) {
		if (isOpened() == false) return false;
		if (paused) { return false; }
		renderer.sendGestureEnd(x, y, width, height);
		touchHandled = true;
		refreshTrack();
		gestureHandler.reloadRoute();
		return true;
	}
	
	/**
	 * Replaces the default handler so that errors from threads whose names start with "GLThread"
	 * (the usual name of Android's GL render threads) show a notice on the UI thread. All other
	 * errors go to the previous handler. The map is then started.
	 */
	public synchronized void installErrorHandler() {
		final Thread.UncaughtExceptionHandler old =
			Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, final Throwable e) {
				if (t.getName().startsWith("GLThread")) {
					AppController.runOnUi(new Runnable() {
						@Override
						public void run() {
							AppLog.logNotice("Error: Vector-Map not supported on this device." +
								e.getMessage());
						}
					});
				}
				else old.uncaughtException(t, e);
			}
		});
		startMap();
	}
	
	@Override
	public boolean isPointInside(int x, int y) {
		if ((isOpened() == false) || paused) return false;
		return gestureHandler.handleTap2(x, y);
	}
	
	@Override
	public void resetView() {
		if (paused == false) {
			setRefreshTimer(false);
			cancel();
			paused = true;
		}
	}
	
	@Override
	public void onPoint(TrackPoint point, boolean inside) {
		refreshTrack();
		if (inside) setFollowing(false);
	}
	
	public boolean isOpened() {
		return opened;
	}
	
	/**
	 * Rebuilds the main path from the track's active points on every call. When the same track is
	 * already drawn, the route is reloaded first. A null track only hides the location target and
	 * keeps currentTrack.
	 */
	protected void loadTrack(Track track) {
		if (isOpened() == false) return;
		if ((track == currentTrack) && (trackLine.getPoints().isEmpty() == false)) {
			gestureHandler.reloadRoute();
		}
		if (track != null) {
			// The track is bound to the current scene before its points are read.
			track.setSimplify(false);
			track.setMapSource(scene);
			ObjectList<TrackPoint> points = track.getActivePoints();
			int size = points.size();
			trackLine.clearPath();
			for (int i = 0; i < size; i++) {
				TrackPoint t = points.elementAt(i);
				trackLine.addPoint(new GeoPoint(t.getLatitude(), t.getLongitude()));
			}
			currentTrack = track;
			altTrackLine.clearPath();
			cursorLayer.updateArrow();
			cameraController.setTargetVisible(true);
		}
		else {
			cameraController.setTargetVisible(false);
		}
	}
	
	public void setSensorListening(boolean listen) {
		if (listen) {
			if (sensorListener != null) sensorListener.register(this);
		}
		else {
			if (sensorListener != null) sensorListener.unregister(this);
		}
	}
	
	@Override
	public boolean isAreaOverlapping(int x, int y, int width, int height) {
		if ((isOpened() == false) || paused) return false;
		renderer.sendGestureChange(x, y, width, height);
		touchHandled = true;
		return true;
	}
	
	/**
	 * Camera mode 2 is set only on the change from not following to following.
	 */
	public void setFollowing(boolean follow) {
		if (follow && (followGps == false)) {
			camera.setMode(2);
		}
		navState.onSleep(follow);
		followGps = follow;
		cameraController.setScaleVisible(follow);
		cursorLayer.updateArrow();
	}
	
	@Override
	public void refresh() {
		// Called from the map manager while this view may not have been shown yet.
		if (gestureHandler != null) gestureHandler.reloadRoute();
	}
	
	public int[] projectLocation(Coordinate p) {
		// Moves the camera with degree 0 and the current compass heading as rotation.
		int[] p2 = moveCameraTo(p, 0, HeadingTracker.getHeading());
		return p2;
	}
	
	@Override
	public boolean loadMap(final MapDescriptor2 file, TileRequest p) {
		if (waitForEngine() == false) return false;
		setViewState(p);
		Coordinate loc = (p != null) ? p.source : null;
		if (worldMap == null) worldMap = OfflineMap.findMapByNameOrAlias("Vektorkarte World");
		final MapDescriptor local = file.getMapFile();
		routeLayer = worldMap;
		final MapDescriptor global = routeLayer.getMapFile();
		MapView3.parentRegion = global;
		activeLayer = routeLayer;
		selectedLocation = null;
		if ((loc != null) && local.contains2(loc)) {
			selectedLocation = loc;
		}
		else {
			Coordinate center = local.getCenterCoordinate();
			if (center != null)
				selectedLocation = center;
		}
		if (scene != global) {
			scene = global;
		}
		TaskExecutor.runDefault(new Task() {
			
			@Override
			public void onInit() {
				
			}
			
			@Override
			public void onComplete() {
				if (error == null) {
					try {
						if (getTrack() != null)
							setTrack(getTrack());
						if (selectedLocation != null)
							moveCameraTo(selectedLocation, heading, pitch);
						appHost.isEmpty();
						gestureHandler.reloadRoute();
					}
					catch (Exception e) { e.printStackTrace(); }
				}
				else {
					error.printStackTrace();
				}
			}
			
		});
		return true;
	}

	@Override
	public void commit() {
		navState.onPause();
	}
	
	/**
	 * Returns the scene grid point, or null with no scene or an invalid point. While opened with
	 * navigation on and a follow flag set, the camera rotates in mode 4, north-up when only flag 2
	 * is set. Otherwise it stays north-up in mode 1. A scale of 1 or less is replaced by 5000.
	 */
	public int[] moveCameraTo(Coordinate p, int degree, int rotation) {
		heading = degree;
		pitch = rotation;
		try {
			if ((scene != null) && (p != null) && p.isValid()) {
				if (firstLocation == null) firstLocation = p;
				selectedLocation = p;
				int[] p2 = scene.locationToGrid(p);
				if (isOpened()) {
					routeLoaded = false;
					boolean auto = MapLayer.posButton.hasFlag(2);
					boolean off = MapLayer.posButton.hasFlag(64);
					if ((auto || off) && navState.isEffectivelyOn()) {
						boolean useSteeringMap = auto && (off == false);
						camera.setMode(4);
						degree = (useSteeringMap) ? 0 : degree;
						camera.setTargetAngle(degree);
						cameraController.setTargetHeading(rotation);
						// Heading sync is used only while heading tracking is active with
						// stability 0.
						boolean sync = (HeadingTracker.active &&
							(HeadingTracker.stability == 0));
						cameraController.setFlags(true, (sync == false), sync, true);
					}
					else {
						camera.setMode(1);
						cameraController.setTargetHeading(0);
						cameraController.setMode(true, false);
					}
					MapPosition cam = mapEngine.getMapPosition();
					if (cam.getScale() <= 1) {
						cam.setScale(5000);
						appHost.setScale(1);
					}
					
					
					if (isNotFollowing()) {
						if (userPanned == false) {
							cam.setPosition(p.getLatitude(), p.getLongitude());
							mapEngine.setMapPosition(cam);
							mapEngine.updateMap(true);
							appHost.setScale(1);
						}
					}
					else {
						// Animate the camera to the new position in a few steps
						final double[] start = { cam.getLatitude(), cam.getLongitude() };
						// Four pieces give five positions 50 ms apart. For example, moving from
						// latitude 48.0 to 48.4 steps by 0.1 through 48.0, 48.1, … 48.4. The
						// longitude moves the same way.
						final int pieces = 4;
						final double dx = (p.getLatitude() - start[0]) / pieces;
						final double dy = (p.getLongitude() - start[1]) / pieces;
						TaskExecutor.runOn(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < (pieces + 1); i++) {
									// The animation is abandoned as soon as isNotFollowing turns true, so
									// a later jump or a change of nav flags stops it partway.
									if (isNotFollowing()) return;
									if (userPanned == false) {
										MapPosition cam = mapEngine.getMapPosition();
										cam.setPosition(start[0], start[1]);
										mapEngine.setMapPosition(cam);
										mapEngine.updateMap(true);
									}
									start[0] += dx;
									start[1] += dy;
									try {
										Thread.sleep(50);
									} catch (InterruptedException e) { }
								}
							}
						}, ExecutorId.FETCH);
					}
				}
				screenX = p2[0];
				screenY = p2[1];
				return p2;
			}
		} catch (Exception e) { e.printStackTrace(); }
		return null;
	}
	
	@Override
	public Coordinate getCenter() {
		return getLocation();
	}
	
	/**
	 * Only type 1000 changes the theme: mode 1 hiking, mode 2 biking, anything else the default.
	 * The mode is stored for every type, and the engine must already exist.
	 */
	public void setTravelMode(int type, int modus) {
		if (type == 1000) {
			switch (modus) {
			case 1: {
				mapEngine.setTheme(MapTheme.HIKING);
				break;
			}
			case 2: {
				mapEngine.setTheme(MapTheme.BIKING);
				break;
			}
			default:
				mapEngine.setTheme(MapTheme.DEFAULT);
			}
		}
		travelMode = modus;
	}
	
	@Override
	public void setTrackData(Track track) {
		pendingTrack = track;
		if ((scene != null) && (track != null)) {
			track.setMapSource(scene);
		}
	}
	
	@Override
	public Object getUserData() {
		return mapEngine;
	}
	
	@Override
	public void zoomOut() {
		MapPosition cam = mapEngine.getMapPosition();
		// Halves the scale; resume() doubles it again.
		cam.setScale(cam.scale * 0.5);
		mapEngine.setMapPosition(cam);
		refreshTrack();
		gestureHandler.reloadRoute();
	}
	
	public void refreshTrack() {
		if (currentTrack != null)
			loadTrack(currentTrack);
	}
	
	@Override
	public boolean isPointOver(int x, int y) {
		touchHandled = false;
		if (isOpened() && (paused == false)) {
			LayerCanvas d = displayManager;
			d.pressX = x;
			d.pressY = y;
			renderer.sendPointerDown(x, y);
			if (! followGps) {
				gestureHandler.handleDrag(x, y);
			}
		}
		return true;
	}

	@Override
	public TileRequest getViewState() {
		TileRequest o = new TileRequest();
		if (mapEngine != null) {
			o.zoomLevel = convertScale(mapEngine.getMapPosition().scale, true);
			o.active = navState.isEffectivelyOn();
			o.pending = HeadingTracker.isModeEnabled();
			o.zoom = headingDeg;
			o.source = getLocation();
		}
		return o;
	}
	
	@Override
	public void setSelected(boolean selected) {
		gestureHandler.reloadRoute();
	}
	
	@Override
	public void destroy() { }
	
	@Override
	public MapDescriptor2[] getMapLayers() {
		return new MapDescriptor2[] { scene, activeLayer };
	}
	
	@Override
	public void close() {
		setSensorListening(false);
		if (autoCloseTimer != null) {
			autoCloseTimer.cancel();
			autoCloseTimer = null;
		}
		if (renderer != null) {
			clearState();
			displayManager.isSelectable(renderer);
		}
		detach();
		opened = false;
	}
	
	@Override
	public void setHighlighted(boolean select) {
		navState.applyStateKeepFresh(select);
		HeadingTracker.setEnabled(select);
		if (select && (selectedLocation != null)) {
			userPanned = false;
			if (HeadingTracker.mode != 0) {
				moveCameraTo(selectedLocation, heading, pitch);
			}
			else {
				projectLocation(selectedLocation);
			}
			return;
		}
		if (selectedLocation != null) {
			projectLocation(selectedLocation);
		}
		MapLayer.posButton.clearFlag(2);
		MapLayer.posButton.clearFlag(64);
	}
	
	@Override
	public void repaint() {
		mapEngine.updateMap(true);
	}
	
	@Override
	public MapDescriptor2 getMap() {
		return routeLayer;
	}

	@Override
	public void onFix(Tracker provider, GpsFix gpsStatus) {
		if ((provider == null) || (isOpened() == false)) return;
		provider.reset();
		int state = provider.getState();
		Coordinate p = (gpsStatus != null) ? gpsStatus.getLocation() : null;
		int[] p2 = (scene != null) && (p != null) ? scene.toPixelPoint(p) : null;
		boolean ok = (p2 != null);
		if (ok)
			selectedLocation = p;
		navState.onEvent(state, ok, gpsStatus);
		boolean auto = MapLayer.posButton.hasFlag(2);
		boolean off = MapLayer.posButton.hasFlag(64);
		
		switch (state) {
		case 1:
		case 4: {
			if ((selectedLocation == null) || (gpsStatus == null)) break;
			gpsFixed = ok;
			boolean recActive = appHost.isReady();
			boolean stationary = (gpsStatus.getSatelliteCount() == 131072);
			// While the host is recording, the first branch adds a network-position waypoint
			// unless the previous state was 1. The other branch adds an unnamed waypoint only when
			// the host's latest name is that same string object.
			if (gpsFixed && recActive) {
				String[] names = appHost.getNames(1);
				if (stationary) {
					if (lastGpsState == 1)
						break;
					appHost.addWaypoint(StringTable.positionWithNetwork, 1);
				}
				else {
					if ((names != null) && (names[0] == StringTable.positionWithNetwork))
						appHost.addWaypoint(null,    1);
				}
			}
			
			if ((p2 != null) && navState.isEffectivelyOn()) {
				// The snapped heading is stored and fed back on the next update.
				int stabY = HeadingTracker.snapHeading(15, routeSeq, -1);
				int rotation = HeadingTracker.getHeading();
				routeSeq = stabY;
				if (HeadingTracker.mode != 0) {
					moveCameraTo(selectedLocation, stabY, rotation);
				}
				else {
					moveCameraTo(selectedLocation, 0, rotation);
				}
				gestureHandler.reloadRoute();
				if ((auto == false) && (off == false))
					MapLayer.posButton.setFlag(2);
			}
			
			// The pending track is redrawn as the second path on each update, as long as no
			// current track is loaded.
			if ((pendingTrack != null) && (currentTrack == null)) {
				ObjectList<TrackPoint> points = pendingTrack.getPoints();
				int size = points.size();
				routeLoaded = true;
				altTrackLine.clearPath();
				for (int i = 0; i < size; i++) {
					TrackPoint t = points.elementAt(i);
					altTrackLine.addPoint(new GeoPoint(t.getLatitude(), t.getLongitude()));
				}
			}
			// The marker is cleared on every update. With no follow flag set, it is redrawn only
			// on odd phases, so it blinks.
			headingMarker.clearPath();
			if ((auto == false) && (off == false)) {
				dashPhase = ((dashPhase + 1) % 2);
				if ((dashPhase > 0) && (p != null)) {
					// Blinking square around the current position
					MapPosition cam = mapEngine.getMapPosition();
					double lt = p.getLatitude();
					double ln = p.getLongitude();
					// The longitude half-width is 5 divided by the ground resolution, and the
					// latitude half-height is that times cos(latitude). At latitude 60 the height
					// is half the width. The fifth point repeats the first to close the square.
					double r2 = 5.0 / MercatorProjection.groundResolution(cam);
					double latHalf = r2 * Math.cos(Math.PI * lt / 180.0);
					headingMarker.addPoint(new GeoPoint(lt - latHalf, ln - r2));
					headingMarker.addPoint(new GeoPoint(lt - latHalf, ln + r2));
					headingMarker.addPoint(new GeoPoint(lt + latHalf, ln + r2));
					headingMarker.addPoint(new GeoPoint(lt + latHalf, ln - r2));
					headingMarker.addPoint(new GeoPoint(lt - latHalf, ln - r2));
				}
				mapEngine.updateMap(true);
			}
			
			break;
		}
		case 2:
			gpsFixed = false;
			break;
		case 3:
			gpsFixed = false;
			break;
		}
		lastGpsState = state;
	}
		
	@Override
	public Object getRawData() {
		return this;
	}
	
	@Override
	public LayerProvider getOverlay() {
		return eventBridge;
	}
	
	@Override
	public int getLayerZPosition() {
		return 0;
	}
	
	@Override
	public void hide2() {
		if (mapEngine != null) {
			paused = true;
			setRefreshTimer(false);
			clearState();
			((MIDlet)MIDlet.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MapWidget mapWidget = (MapWidget)mapEngine;
					mapWidget.getView().setVisibility(View.INVISIBLE);
					mapWidget.suspendRendering();
					mapWidget.setActive(true);
				}
			});
			detach();
		}
	}
	
	@Override
	public void resume() {
		MapPosition cam = mapEngine.getMapPosition();
		// Zoom is doubled here, and zoomOut halves it.
		cam.setScale(cam.scale * 2);
		mapEngine.setMapPosition(cam);
		refreshTrack();
		gestureHandler.reloadRoute();
	}
	
	@Override
	public String toString() {
		return "#MapVtm";
	}
	
	@Override
	public int getInterval() {
		return 0;
	}
	
	@Override
	public Coordinate getLocation() {
		if (mapEngine != null) {
			MapPosition cam = new MapPosition();
			if (mapEngine.getMapPosition(cam)) {
				Coordinate p = new Coordinate(cam.getLatitude(), cam.getLongitude(), 0);
				if (p.isValid())
					return p;
			}
		}
		return selectedLocation;
	}
	
	@Override
	public Track getTrack() {
		return currentTrack;
	}
	
	@Override
	public Coordinate gridToLocation(int x, int y) {
		GeoPoint p = camera.toWorld(x, y);
		return new Coordinate(p.getLatitude(), p.getLongitude(), 0);
	}
	
	@Override
	public float getScale() {
		return metersPerPixel();
	}
	
	@Override
	public TrackRecorder getSurface() {
		return routeSelection;
	}
	
	@Override
	public boolean isBusy() {
		return gpsFixed;
	}
	
	@Override
	public boolean isSelected() {
		return (navState != null) && (navState.isEffectivelyOn());
	}
	
	@Override
	public boolean isVisible() {
		return false;
	}
	
	@Override
	public void pause() {
		TaskExecutor.runOn(new Runnable() {
			@Override
			public void run() {
				float target = (headingDeg > 180) ? 360 - headingDeg : -headingDeg;
				float steps = target / 20;
				float heading = headingDeg + steps;
				for (int i = 0; i < 20; i++) {
					camera.setAngle(360 - heading);
					mapEngine.render();
					heading += steps;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) { }
				}
				headingDeg = 0;
			}
		}, ExecutorId.FETCH);
	}

	@Override
	public int getHeight2() {
		return 1;
	}
	
	@Override
	public boolean isClosed() {
		return (isOpened() == false);
	}
	
	@Override
	public boolean isOpen() {
		return isOpened();
	}
	
	@Override
	public MapDescriptor getLayer() {
		return scene;
	}
	
	@Override
	public void setNightMode(boolean night) {
		AppActions.showInfo(StringTable.information, StringTable.threeDModeOnly2D);
	}

	@Override
	public void setMarker(TrackPoint p, boolean alert) {
		if ((cursorLayer != null) && (p != null)) {
			cursorLayer.setLocation(p, alert, (followGps == false));
			cameraController.setTarget(new GeoPoint(
				p.getLatitude(), p.getLongitude()));
			selectedWaypoint = p;
		}
	}
	
	@Override
	public void moveTo(Phase p, Coordinate pos) {
		navState.onCancel(p);
		projectLocation(pos);
		if (p != null) gestureHandler.reloadRoute();
	}
	
	@Override
	public void invalidate() {
		navState.onResume();
	}
	
	@Override
	public void invalidate2() {
		repaint();
	}
		
	/**
	 * A release within 40 px of the press is a tap: it recenters when following and is not sent to
	 * the renderer. A longer drag during navigation that no gesture handled becomes a user pan:
	 * the mode is saved, following stops and the camera goes north-up. Otherwise the release is
	 * forwarded.
	 */
	@Override
	public boolean isPointOnTrack(int x, int y) {
		if (isOpened() && (paused == false)) {
			appHost.centerOn(getLocation());
			gestureHandler.reloadRoute();
			if (GeoMath.isWithin(displayManager.pressX, displayManager.pressY, x, y, 40))
			{
				if (followGps)
					centerOnLocation();
				return true;
			}
			if (navState.isEffectivelyOn() && (touchHandled == false)) {
				savedMode = HeadingTracker.mode;
				setHighlighted(false);
				userPanned = true;
				camera.setMode(1);
				cameraController.setMode(true, false);
			}
			else {
				userPanned = false;
				renderer.sendPointerUp(x, y);
			}
		}
		return true;
	}
	
	@Override
	public void cancel() {
		hide2();
		autoCloseTask = new TimerTask() {
			@Override
			public void run() {
				close();
			}
		};
		if (autoCloseTimer != null)
			autoCloseTimer.schedule(autoCloseTask, 10 * 60000);
	}
	
	@Override
	public int[] locationToGrid(Coordinate p) {
		if (camera == null) return null;
		GeoPoint mercator = new GeoPoint(p.getLatitude(), p.getLongitude());
		Point screenPos = new Point();
		camera.toScreen(mercator, screenPos);
		if (!java.lang.Double.isNaN(screenPos.x) &&
			!java.lang.Double.isNaN(screenPos.y))
		{
			int[] p2 = new int[] { (int)screenPos.x, (int)screenPos.y };
			return p2;
		}
		return null;
	}
	
	@Override
	public boolean isPointNear(int x, int y) {
		if ((isOpened() == false) || paused) return true;
		if (navState.isEffectivelyOn()) return true;
		renderer.sendPointerMove(x, y);
		gestureHandler.handlePointer(x, y);
		if ((currentTrack == null) || (currentTrack.getPointCount() <= 0)) return true;
		GeoPoint current = mapEngine.viewport().fromScreenPoint(
			getWidth() / 2, getHeight() / 2);
		Coordinate center = new Coordinate(current.getLatitude(), current.getLongitude(), 0);
		Coordinate coord;
		
		if ((routeSelection != null) && routeSelection.isActive()) {
			// Snap to the nearer end of the track
			coord = currentTrack.getFirstPoint();
			Coordinate b = currentTrack.getLastPoint();
			if (!(coord.greatCircleDistance(center) < b.greatCircleDistance(center)))
				coord = b;
		}
		else {
			coord = currentTrack.snapTo(center);
		}
		if (coord != null) {
			TrackPoint p = new TrackPoint();
			p.setLongitude(coord.getLongitude());
			p.setLatitude(coord.getLatitude());
			setMarker(p, false);
		}
		return true;
	}
	
	@Override
	public void finish() {
		if (isOpened())
			show();
		else if (opened == false)
			installErrorHandler();
		
		if (autoCloseTask != null) autoCloseTask.cancel();
		appHost.setScale(1);
	}
	
	@Override
	public void bind(TrackRecorder grid, Track track) {
		routeSelection = grid;
		if (grid != null) {
			loadTrack(track);
		}
		else {
			setTrack(null);
		}
		setFollowing(grid != null);
	}
	
	@Override
	public void onFloat(float raw) {
		int degree = ((int)raw);
		degree += OrientationSensor.getRotation() * 90;
		if (degree >= 360) degree -= 360;
		if (degree < 0) degree += 360;
		if ((isOpened() == false) || paused) return;
		boolean auto = MapLayer.posButton.hasFlag(2);
		boolean off = MapLayer.posButton.hasFlag(64);
		if (auto || (off == false)) return;
		camera.setTargetAngle(degree);
		cameraController.setMode(true, false);
	}
	
	@Override
	public boolean isLoaded() {
		return true;
	}
	
	@Override
	public void setTrack(Track track) {
		if (track != null) {
			if (isOpened()) {
				try {
					if (selectedLocation == null)
						selectedLocation = track.getPoint(0);
					loadTrack(track);
					if (selectedLocation != null)
						projectLocation(selectedLocation);
				}
				catch (Exception e) { e.printStackTrace(); }
			}
			else {
				try {
					selectedLocation = track.getPoint(0);
				} catch (Exception exception) { }
			}
			firstLocation = selectedLocation;
		}
		else {
			if (isOpened()) {
				trackLine.clearPath();
				mapEngine.updateMap(true);
				cameraController.setTargetVisible(false);
				cursorLayer.setLocation(null, false, false);
				cursorLayer.updateArrow();
				selectedWaypoint = null;
			}
			currentTrack = null;
		}
	}
	
	@Override
	public void setVisibleState(boolean visible) {
		AppActions.showInfo(StringTable.information, StringTable.threeDModeOnly2D);
	}
	
	@Override
	public int getZoomLevel() {
		return 1;
	}
	
	
	/**
	 * Accepts every map file when the base license is present; otherwise it keeps the decision
	 * passed in.
	 */
	private class FilteredStorageProbe extends MultiSourceTileSource {
		
		@Override
		protected boolean accept(String baseName, boolean accepted) {
			if (LicenseManager.getInstance().hasBaseLicense())
				return true;
			else
				return accepted;
		}
	}
	
	
	/**
	 * Always ready and never locked. Navigation is allowed while this layer is active, and
	 * isActive mirrors navigating. onStateChanged reads the old value before storing the new one,
	 * so onNavChanged sees the transition.
	 */
	private class NavState2 extends BacklightTimeout {
		
		@Override
		protected boolean isReady() {
			return true;
		}

		@Override
		protected boolean isAllowed() {
			return isActiveLayer();
		}
		
		@Override
		protected boolean isActive() {
			return navigating;
		}
		
		@Override
		protected boolean isLocked() {
			return false;
		}
		
		@Override
		protected void onInput(boolean longAction) {
		}
		
		@Override
		protected void onStateChanged(boolean newState) {
			boolean old = isActive();
			onNavChanged(old, newState);
			navigating = newState;
		}
	}
}
