/*
 * Wraps a Mapbox map view for track display. A lazily created future for the Mapbox map is the
 * single entry point: every camera, style and listener call is chained on it, so calls made before
 * the map is ready are queued rather than lost. Once the map resolves, setupMap wires the
 * listeners. Camera moves refresh the metres-per-pixel factor, publish the centre through a
 * throttler and reclassify the tap point. Clicks select POIs. loadStyleWithVersionCheck applies a
 * proxied style, compares remote style versions in a background task and, if they differ, clears
 * cached tile directories and reloads the style.
 */
package app.map2;

import android.content.Context;
import android.graphics.PointF;

import app.core.AppLog;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.AppRoot;

import app.base.ThrottleMode;
import app.base.ThrottledExecutor;

import app.bootstrap.Duration;

import app.geojson.GeoConverter;

import app.bluetooth2.Connector;

import app.event.KeyedListeners;

import app.geo2.Coordinate;

import app.geo3.RendererRegistry;

import app.io.FileJob;
import app.io.LineReader;

import app.map.listener.PositionListener;

import app.map3.MapCancelFlag;

import app.maps2.FloatPair;

import app.atlas.AtlasMap;

import app.permission.PermissionCallback;

import app.poi.PoiSelection;

import app.poi5.PoiLayerManager;

import app.selection.ToggleHolder;

import app.server.MapServer;
import app.server.ResourceUrl;

import app.storage.FileHandle;
import app.storage.FileOps;

import app.track2.TrackController;

import app.track3.Track;

import app.ui.Layer2;

import map.ui.PoiIconLoader;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.MapView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

public class TrackMapView extends MapView implements Layer2, PermissionCallback, PositionListener {
	private static final Coordinate DEFAULT_LOCATION = new Coordinate(47.68280, 13.09210, 0);

	private final TrackController trackLayerManager = new TrackController();
	private final PoiLayerManager trackRenderer = new PoiLayerManager();
	/**
	 * Completed once, with null, by the map's did-finish-loading callback registered in the
	 * constructor; callers obtain it through getFinishedLoadingOnce.
	 */
	private final CompletableFuture<Void> finishedLoading = new CompletableFuture<>();
	/**
	 * Icon URLs already requested for the style, so that addIcon adds each image only once.
	 */
	private final HashSet<String> addedIcons = new HashSet<>();
	private final KeyedListeners<LatLng> mapPositionChangedEvent = new KeyedListeners<>();
	/**
	 * Passed as the callback to both bearing animations; once its cancelled flag is set,
	 * moveCameraIfEnabled and setLocation stop moving the camera.
	 */
	private final MapCancelFlag cameraCallback = new MapCancelFlag();
	/**
	 * Publishes map-centre positions to listeners through the throttler, configured with a 500 ms
	 * window, instead of on every camera-move callback.
	 */
	private final ThrottledExecutor throttler = new ThrottledExecutor(ThrottleMode.ALWAYS_TRAILING, Duration.ofMillis(500));
	private final fendelor.apps.common.TrackController viewCallbacks;
	private MapView selfView = this;
	private CompletableFuture<com.mapbox.mapboxsdk.maps.MapboxMap> mapFuture;
	private Consumer<Float> rotationListener;
	private double lastZoom = 0;
	private String styleUrl;
	/**
	 * Stays null until updatePixelFactor first succeeds; holds metres per pixel first and the
	 * half-width distance in metres second.
	 */
	private FloatPair pixelFactor;
	protected boolean closed, paused = false;

	public void setStyle(Style.Builder style) {
		getMapFuture().thenAccept(map -> setMapStyle(style, map));
	}

	/**
	 * The URL is compared case-insensitively against the last requested one, so repeating the same
	 * style does not reload it. styleUrl is recorded at once, before the map resolves, so
	 * clearCachedTiles can re-apply it later.
	 */
	public void setStyle(String url) {
		if (!url.equalsIgnoreCase(styleUrl)) {
			getMapFuture().thenAccept(map -> setMapStyleUrl(url, map));
			styleUrl = url;
		}
	}

	/**
	 * Registering the loading listener and requesting the map here means listener setup starts as
	 * soon as the view exists.
	 */
	public TrackMapView(Context context, fendelor.apps.common.TrackController callback, com.mapbox.mapboxsdk.maps.MapboxMapOptions options) {
		super(context, options);
		this.viewCallbacks = callback;
		addOnDidFinishLoadingMapListener(this::completeLoading);
		getMapFuture().thenAccept(this::setupMap);
	}

	private void refreshPixelFactor() {
		updatePixelFactor();
	}

	private void updateTrackLayers(Style style) {
		trackLayerManager.attachLayers(style);
	}

	private void onStyleChanged(Style style) {
		trackRenderer.attach(this, style);
	}

	/**
	 * Runs on every camera change and passes the current bearing to the rotation listener;
	 * notifyConsumer skips the call while no listener is set.
	 */
	private void onBearingChanged(com.mapbox.mapboxsdk.maps.MapboxMap map, boolean active) {
		notifyConsumer(rotationListener, (float) map.getCameraPosition().bearing);
	}

	private static Double extractZoom(com.mapbox.mapboxsdk.maps.MapboxMap map, Throwable thrown) {
		return map.getCameraPosition().zoom;
	}

	private void completeMapFuture(com.mapbox.mapboxsdk.maps.MapboxMap map) {
		mapFuture.complete(map);
	}

	private void completeLoading() {
		finishedLoading.complete(null);
	}

	private void emitPosition(LatLng latLng) {
		mapPositionChangedEvent.notifyListeners(latLng);
	}

	private static void addImageToStyle(String name, Style style) {
		PoiIconLoader.addPoiIcon(style, name);
	}

	private static void moveCameraTo(Coordinate loc, double zoom, com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.setCameraPosition(new com.mapbox.mapboxsdk.camera.CameraPosition.Builder()
				.target(new LatLng(loc.getLatitude(), loc.getLongitude()))
				.zoom(zoom)
				.build());
	}

	private static void moveCameraToLocation(Coordinate loc, com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.setCameraPosition(new com.mapbox.mapboxsdk.camera.CameraPosition.Builder()
				.target(new LatLng(loc.getLatitude(), loc.getLongitude()))
				.build());
	}

	private void rotateCamera(int rotation, com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.bearingTo(rotation), cameraCallback);
	}

	private void animateRotation(int rotation, com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.bearingTo(rotation), 1000, cameraCallback);
	}

	private static void setMapStyle(Style.Builder style, com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.setStyle(style);
	}

	private static void setMapStyleUrl(String url, com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.setStyle(url);
	}

	private static void zoomTo(double zoomLevel, com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.setCameraPosition(new com.mapbox.mapboxsdk.camera.CameraPosition.Builder()
				.zoom(zoomLevel)
				.build());
	}

	private static void zoomAnimatedTo(double z, com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.zoomTo(z));
	}

	/**
	 * Completes the given future when the map reports its style as loaded, which lets callers
	 * chain work on the style.
	 */
	private static void forwardStyle(CompletableFuture<Style> completableFuture, com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.getStyle(completableFuture::complete);
	}

	private static void zoomInCamera(com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.zoomIn());
	}

	private static void zoomOutCamera(com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.zoomOut());
	}

	/**
	 * The first call creates the future and asks the view for the map once; later calls return the
	 * same future, so the map is requested only once.
	 */
	private CompletableFuture<com.mapbox.mapboxsdk.maps.MapboxMap> getMapFuture() {
		if (mapFuture == null) {
			mapFuture = new CompletableFuture<>();
			getMapAsync(this::completeMapFuture);
		}
		return mapFuture;
	}

	/**
	 * Registered through the camera-move listener, so it runs on every move and not only when the
	 * camera comes to rest.
	 */
	private void onCameraIdle(com.mapbox.mapboxsdk.maps.MapboxMap map) {
		if (closed)
			return;
		// The pixel factor is refreshed first because the tap classification below reads it.
		updatePixelFactor();

		LatLng center = map.getCameraPosition().target;
		double zoom = map.getCameraPosition().zoom;
		Coordinate centerPos = new Coordinate(center.getLatitude(), center.getLongitude(), 0);
		throttler.execute(() -> emitPosition(center));
		// The controller classifies the new centre using the current pixelFactor, and the result
		// goes to the view callbacks before the tap point is updated to that centre.
		viewCallbacks.addMapListener(trackLayerManager.classifyTap(centerPos, pixelFactor));
		trackLayerManager.updateTapPoint(centerPos);
	}

	private boolean onMapClick(com.mapbox.mapboxsdk.maps.MapboxMap mapboxMap, LatLng point) {
		if (trackLayerManager.isTracking())
			trackLayerManager.onLocationChanged(mapboxMap.getCameraPosition().target);

		// An empty selection clears the selection in both the view callbacks and the renderer.
		// Otherwise the selected POI is highlighted and the whole selection is handed over in a
		// disabled ToggleHolder.
		PoiSelection selectPois = PoiLayerManager.queryPois(mapboxMap, point);
		if (selectPois.getPois().isEmpty()) {
			viewCallbacks.setStyle(null);
			trackRenderer.setSelectedFeature(null);
			return false;
		}
		trackRenderer.setSelectedFeature(selectPois.getSelected());
		viewCallbacks.setStyle(new ToggleHolder(selectPois).setEnabled(false));
		// Returning false in both branches leaves the click unconsumed, so other click listeners
		// on the map still receive it.
		return false;
	}

	/**
	 * Queues the runnable on the display manager's serial queue, the path used for style and
	 * camera changes made from task callbacks.
	 */
	private void runOnUiThread(Runnable runnable) {
		DisplayManager.instance.callSerially(runnable);
	}

	/**
	 * Removes cached tile directories beside the atlas path, resets the renderer and then reloads
	 * the current style, so that tiles are fetched again.
	 */
	private void clearCachedTiles(final AtlasMap atlas) {
		TaskExecutor.runDefault(new Task() {

			@Override
			public void onInit() throws IOException {
				atlas.getPath();
				String cacheDir = FileJob.parentPath(atlas.getPath());
				// The parent directory is created first, so that opening and listing it works even
				// when no cache exists yet.
				FileJob.createDirectories(cacheDir);
				FileHandle cachedir = (FileHandle) Connector.open(cacheDir, 3);
				try {
				// only sub-directories are removed, plain files stay
				for (String string : cachedir.listNamesArray()) {
					if (string.contains("."))
						continue;
					String fullPath = cacheDir + "/" + string;
					FileOps.deleteByName(fullPath);
					AppLog.writeLog("DEL " + fullPath);
				}
				} finally {
					cachedir.close();
				}
				// The renderer reset runs after the directories are deleted, so it starts without
				// the old tiles.
				RendererRegistry.resetRenderer();
			}

			@Override
			public void onComplete() {
				// Re-applies styleUrl directly instead of through setStyle, whose equality check
				// would skip the reload.
				getMapFuture().thenAccept(map -> setMapStyleUrl(styleUrl, map));
			}
		});
	}

	/**
	 * Never blocks: it returns empty while the map is pending or if retrieving it failed.
	 */
	private Optional<com.mapbox.mapboxsdk.maps.MapboxMap> getMap() {
		try {
			return getMapFuture().isDone() ? Optional.of(getMapFuture().get()) : Optional.empty();
		} catch (Exception e) {
			return Optional.empty();
		}
	}

	private CompletableFuture<Double> getZoom() {
		return getMapFuture().handle(TrackMapView::extractZoom);
	}

	private static <T> void notifyConsumer(Consumer<T> consumer, T value) {
		if (consumer != null)
			consumer.accept(value);
	}

	/**
	 * Wires every map listener once the map resolves; camera-move, click and idle callbacks then
	 * feed onCameraIdle, onMapClick and refreshPixelFactor.
	 */
	private void setupMap(com.mapbox.mapboxsdk.maps.MapboxMap map) {
		map.getUiSettings().K(false);
		map.addOnCameraMoveListener(() -> handleMoveEnd(map));
		map.addOnMapClickListener(point -> handleMapClick(map, point));
		map.addOnCameraIdleListener(this::refreshPixelFactor);
		// Each getStyleFuture call creates its own future, so track layers and the POI renderer
		// are attached independently when the style loads.
		getStyleFuture().thenAccept(this::updateTrackLayers);
		getStyleFuture().thenAccept(this::onStyleChanged);
		addOnCameraDidChangeListener(active -> onBearingChanged(map, active));
	}

	// Looks for the tile version entry within the first 50 lines of the style document.
	private String fetchRemoteVersion(String urlString) {
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		LineReader reader = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			// An error status yields an empty version, the same result as a failure or a missing
			// key.
			if (urlConnection.getResponseCode() >= 400)
				return "";
			in = urlConnection.getInputStream();
			reader = new LineReader(in);
			String line = reader.readLine();
			String text = "apemaptiles:version";
			int n = 50;
			// At most 50 lines are read. The key must occur after the first character of a line,
			// because a match at index 0 is ignored.
			while (line != null && n-- > 0) {
				int idx = line.indexOf(text);
				if (idx > 0) {
					// Two characters after the key are skipped, and quotes and commas are removed.
					// For example, the line `  "apemaptiles:version": "3.1",` yields `3.1`.
					String str = line.substring(idx + text.length() + 2);
					str = str.replaceAll("[\",]", "").trim();
					return str;
				}
				line = reader.readLine();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (in != null)
					in.close();
				if (urlConnection != null)
					urlConnection.disconnect();
			} catch (final Exception e) {
			}
		}
		// An empty result makes loadStyleWithVersionCheck treat the version as unchanged.
		return "";
	}

	private static void addMoveListenerTo(com.mapbox.mapboxsdk.maps.MapboxMap.OnMoveListener listener, com.mapbox.mapboxsdk.maps.MapboxMap map, Throwable throwable) {
		map.addOnMoveListener(listener);
	}

	private void handleMoveEnd(com.mapbox.mapboxsdk.maps.MapboxMap map) {
		onCameraIdle(map);
	}

	private boolean handleMapClick(com.mapbox.mapboxsdk.maps.MapboxMap map, LatLng point) {
		return onMapClick(map, point);
	}

	@Override
	public boolean isActive() {
		return paused;
	}

	/**
	 * The style is applied and the camera moved at task start, without waiting for the version
	 * check. Cached tiles are cleared only at completion, and only when the versions differ.
	 */
	public void loadStyleWithVersionCheck(final AtlasMap atlas, final Coordinate loc, final int zoom) {
		String u = null;
		if (atlas.getAtlas() != null)
			u = atlas.getAtlas().getStyleUrl();
		// Every "eu/" in the URL is replaced. For example, ".../styles/eu/style.json" becomes
		// ".../styles/eu2/style.json".
		if (u != null && u.contains("eu/style.json"))
			u = u.replace("eu/", "eu2/");
		// The setting "mapStyleUrl" points the default style at another server.
		final String url = u != null ? u : AppRoot.getInstance().getPropertyOr("mapStyleUrl", "https://lic.maps.example/oms/styles/eu2/style.json");
		TaskExecutor.runDefault(new Task() {
			boolean versionChanged = false;

			@Override
			public void onStart() {
				// The map loads the proxied style URL, while the version check also reads the
				// unproxied one.
				runOnUiThread(() -> { setStyle(ResourceUrl.toProxyString(url));
					moveCameraIfEnabled(loc, zoom);
				});
			}

			@Override
			public void onInit() {
				MapServer.open(atlas.nickName);
				// Both remote versions are fetched only when the map server is running and the
				// device is online; otherwise versionChanged stays false.
				if (MapServer.isRunning())
				if (MIDlet.isOnline()) {
					String oldVersion = fetchRemoteVersion(url);
					String onlineVersion = fetchRemoteVersion(ResourceUrl.toProxyString(url));
					// An empty proxied version, or one starting with the direct version, counts as
					// unchanged. Direct "3.1" against proxied "3.2" counts as changed; a direct
					// fetch returning "" never does, because every string starts with "".
					versionChanged = !onlineVersion.isEmpty() && !onlineVersion.startsWith(oldVersion);
				}
			}

			@Override
			public void onComplete() {
				if (versionChanged)
					clearCachedTiles(atlas);
			}
		});
	}

	public void resetTrack() {
		trackRenderer.reset();
	}

	public void zoomOut() {
		getMapFuture().thenAccept(TrackMapView::zoomOutCamera);
	}

	/**
	 * Skipped entirely once the rotation animation callback reports cancellation.
	 */
	public void moveCameraIfEnabled(Coordinate loc, double zoom) {
		if (!cameraCallback.isCancelled())
			getMapFuture().thenAccept(map -> moveCameraTo(loc, zoom, map));
	}

	/**
	 * Returns a new future on each call, completed once the map is ready and its style has loaded.
	 */
	public CompletableFuture<Style> getStyleFuture() {
		CompletableFuture<Style> completableFuture = new CompletableFuture<>();
		getMapFuture().thenAccept(map -> forwardStyle(completableFuture, map));
		return completableFuture;
	}

	public void finishTrackRecording() {
		trackLayerManager.refreshRecordedTrackIfSet();
	}

	public void zoomIn() {
		getMapFuture().thenAccept(TrackMapView::zoomInCamera);
	}

	public CompletableFuture<Void> getFinishedLoadingOnce() {
		return finishedLoading;
	}

	@Override
	public int getLayerZPosition() {
		return 0;
	}

	/**
	 * Until the map resolves, the fixed DEFAULT_LOCATION is returned instead of the camera target.
	 */
	public Coordinate getLocation() {
		return getMap().map(com.mapbox.mapboxsdk.maps.MapboxMap::getCameraPosition).map(GeoConverter::fromCameraPosition)
				.orElse(DEFAULT_LOCATION);
	}

	@Override
	public KeyedListeners<LatLng> getMapPositionChangedEvent() {
		return mapPositionChangedEvent;
	}

	/**
	 * Returns 0 while the map is pending or if reading it fails.
	 */
	public double getMapRotation() {
		if (!getMapFuture().isDone())
			return 0;
		try {
			return getMapFuture().get().getCameraPosition().bearing;

		} catch (Exception e) {
			return 0;
		}
	}

	public FloatPair getPixelFactor() {
		return pixelFactor;
	}

	public Track getRecordingTrack() {
		return trackLayerManager.getRecordedTrack();
	}

	public Track getTrack() {
		return trackLayerManager.getTrack();
	}

	public TrackController getTrackLayerManager() {
		return trackLayerManager;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void onRejected() {
		super.onRejected();
		MapServer.stop();
	}

	@Override
	public void addIcon(String url) {
		if (addedIcons.contains(url))
			return;
		// The URL is recorded before the style is ready, so repeated calls while the style loads
		// queue no further image additions.
		addedIcons.add(url);
		getStyleFuture().thenAccept(style -> addImageToStyle(url, style));
	}

	public void addMapListener(com.mapbox.mapboxsdk.maps.MapboxMap.OnMoveListener listener) {
		getMapFuture().whenComplete((map, thrown) -> addMoveListenerTo(listener, map, thrown));
	}

	public void setLocation(Coordinate loc) {
		if (!cameraCallback.isCancelled()) {
			getMapFuture().thenAccept(map -> moveCameraToLocation(loc, map));
		}
	}

	public void setRecordingTrack(Track track) {
		trackLayerManager.setRecordedTrack(track);
	}

	public void setRotation(final int rotation) {
		if (closed)
			return;
		getMapFuture().thenAccept(map -> rotateCamera(rotation, map));
	}

	/**
	 * Same as setRotation, but the bearing change is animated over 1000 ms.
	 */
	public void setRotationAnimated(final int rotation) {
		if (closed)
			return;
		getMapFuture().thenAccept(map -> animateRotation(rotation, map));
	}

	public final void setRotationChangedListener(Consumer<Float> listener) {
		this.rotationListener = listener;
	}

	public void setTrack(Track track) {
		trackLayerManager.setTrack(track);
	}

	public void setZoom(double zoom) {
		getMapFuture().thenAccept(map -> zoomTo(zoom, map));
	}

	public void setZoomAnimated(double zoom) {
		getMapFuture().thenAccept(map -> zoomAnimatedTo(zoom, map));
	}

	/**
	 * Projects the top-left pixel and the pixel at half the view width on the top row to
	 * coordinates. The distance between them is converted to metres per pixel.
	 */
	public void updatePixelFactor() {
		com.mapbox.mapboxsdk.maps.Projection proj = getMap().get().getProjection();
		int width2 = getWidth() / 2;
		LatLng l1 = proj.fromScreenLocation(new PointF(0, 0));
		LatLng l2 = proj.fromScreenLocation(new PointF(width2, 0));
		if (l1 != null && l2 != null) {
			float distance = (float) l1.distanceTo(l2);
			// Example: a 1080-pixel width gives width2 = 540; a distance of 270 m between the two
			// points gives a factor of 0.5.
			float value = distance / width2;
			// Changes smaller than 0.0001 keep the old pair, so the view callbacks are not
			// notified again for negligible differences.
			if (pixelFactor != null && Math.abs(pixelFactor.getFirst() - value) < 0.0001F)
				return;
			pixelFactor = new FloatPair(value, distance);
			viewCallbacks.setOverlay(pixelFactor);
		}
	}

}
