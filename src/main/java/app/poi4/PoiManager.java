/*
 * Keeps one shared manager that gathers POIs from the open tracks, a local store, the database
 * stores in the "pois" directory and an online source, clusters them for the map view, and
 * delivers the result to callbacks on the UI thread. updatePois compares the current view, tracks,
 * scale and cluster result against saved baselines and, on any change, queues computePois on the
 * background executor. computePois collects the POIs and calls updateInternalClustering at once.
 * When it queries online, it also queues a PoiQueryTask whose ClusterRefresh reclusters later and
 * delivers a second time. Stores and deletes arrive through accept as action-code arrays on the
 * storage executor and end by forcing a refresh. The on/off flags and enabled categories are kept
 * as AppRoot properties.
 */
package app.poi4;

import app.poi.MapObject;
import app.poi.Poi;
import app.poi.PoiLocation;
import app.poi.PoiSelection;

import app.poi2.PoiCatalog;

import app.geo2.BoundingBox;
import app.geo2.Coordinate;

import app.core.AppLog;
import app.core.CollectionUtils;
import app.core.ExecutorId;
import app.core.MathUtil;
import app.core.ObjectList;
import app.core.Task;
import app.core.Tristate;

import app.core2.Callback;
import app.core2.CallbackRunner;
import app.core2.AppRoot;

import app.base.ExecutorDispatcher;
import app.threads.UiThreadExecutorFactory;
import app.cluster.ClusterManager;
import app.atlas.MapDescriptor;

import app.map4.MapView;
import app.track3.NavTrackPoint;
import app.track3.PointFilter;
import app.track3.Track;
import app.track3.TrackUtils;

import app.track4.TrackManagementDialog;

import app.tour2.TrackInfo;

import app.io.FileJob;

import app.icons.SearchCriteria;

import activity.CodedLabel;
import activity.CodedRadius;

import location.nav.SearchResult;
import location.nav.TourSearchManager;

import shared.onyx.langjava.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.TaskScheduler;
import fendelor.apps.common.TrackSession;
import fendelor.apps.common.TrackView;
import fendelor.apps.common.TrialTimer;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * ExecutorDispatcher supplies executeOn, executeFlushed and executeOnUiThread. TaskScheduler is
 * served by schedule, flush and submit, and Callback by accept.
 */
public class PoiManager extends ExecutorDispatcher implements TaskScheduler, Callback {

	/**
	 * Created lazily by getInstance and cleared by destroy, so the next getInstance builds a new
	 * manager with fresh stores.
	 */
	private static PoiManager instance;

	/**
	 * Receives saved POIs when no track takes them. It stays null if construction threw, and every
	 * user checks for that.
	 */
	private StoredPoiSource internalStore;
	
	/**
	 * Package-visible because PoiQueryTask calls loadAround on it directly.
	 */
	OnlinePoiSource navigationStore;

	/**
	 * Opened lazily by loadStores. It is null until then, after a failed open, and after
	 * deleteStores.
	 */
	private ObjectList<StoredPoiSource> poiStores;

	/**
	 * The last clustered result handed to callbacks. updateInternalClustering replaces it as a
	 * whole, and schedule appends to it for immediate display.
	 */
	private PoiSelection internalPois = new PoiSelection();

	/**
	 * Returned and delivered in place of the clustered set while the manager is disabled.
	 * computePois uses a local of the same name, not this field.
	 */
	private PoiSelection externalPois = new PoiSelection();

	/**
	 * Numbers unnamed POIs that have no details, e.g. the third such POI gets StringTable.waypoint
	 * + 3. It starts at 0 for each new manager.
	 */
	private int unnamedCounter = 0;

	/**
	 * Holds only the camera id. computePois sends it to the online source when database stores
	 * exist and the camera category is enabled.
	 */
	private ObjectList<Integer> defaultCategories;

	/**
	 * Filled lazily by getEnabledCategories and replaced by saveCategories.
	 */
	private ObjectList<Integer> categories;

	private ClusterManager clusterer;

	/**
	 * Keyed by name, so registering again under the same name replaces the earlier listener. Every
	 * clustering result goes to every entry.
	 */
	private Hashtable<String, PoiCallback> pendingCallbacks = new Hashtable<String, PoiCallback>();

	private boolean enabled = true;

	/**
	 * OFF means not yet read: isPoisEnabled loads the property while it is OFF, and enableCategory
	 * does nothing while it is OFF.
	 */
	private Tristate poiState = Tristate.OFF;

	/**
	 * Latest tour search result. Its tours are added as POIs on every clustering.
	 */
	private SearchResult clusterInfo = null;

	/**
	 * This field and the ones below up to lastOtherTrackSize are the baselines that updatePois
	 * compares against to decide whether a recompute is needed.
	 */
	private double lastScale;

	private boolean lastGpsState;

	private MapDescriptor lastLayer;

	private Track lastTrack;

	private int lastTrackSize;

	private Track lastOtherTrack;

	private int lastOtherTrackSize;

	/**
	 * Cached view for action 4 in accept. It is looked up on first use.
	 */
	private TrackView gpsInfo;

	/**
	 * Compared by reference with clusterInfo, so any new search result object counts as a change.
	 */
	private SearchResult lastClusterInfo = null;

	/**
	 * Forces the next updatePois to recompute. Only a successful clustering clears it.
	 */
	private boolean refreshPending;

	public PoiManager() {
		super(new UiThreadExecutorFactory());
		// If store creation throws, the stores and defaultCategories stay null and the error is
		// logged.
		try {
			this.internalStore = createInternalStore();

			this.navigationStore = createNavigationStore();
			// The schema update runs on the background executor so the constructor does not wait
			// for it.
			executeOn(ExecutorId.BACKGROUND, new Runnable() {
				public void run() {
					internalStore.requestUpdateSchema();
				}
			});

			defaultCategories = new ObjectList<Integer>();
			defaultCategories.add(PoiCatalog.getInstance().camera.getId());
		} catch (RuntimeException e) {
			e.printStackTrace();
			AppLog.logErrorLine("ERR: Creating Global Poi Storage! " + e);
		} catch (Exception e) {
			AppLog.logErrorLine("ERROR: Creating Global Poi Storage! " + e);
		}
		// Outside the try, so the clusterer exists even when the stores failed.
		clusterer = new ClusterManager();
	}

	/**
	 * Sets fields on the object returned by getSettings instead of a new one, and returns it:
	 * radius twenty, no sorting, at most 1000 results.
	 */
	private SearchCriteria createClusterConfig(Coordinate l) {
		SearchCriteria settings = TourSearchManager.getInstance().getSettings();
		settings.setLocation(l);
		settings.distance = CodedRadius.twenty;
		settings.sort = CodedLabel.none;
		settings.limit = 1000;
		return settings;
	}

	private boolean anyStoreNeedsReload(Coordinate l) {
		// Reads the field once, so a deleteStores that nulls it meanwhile does not affect this
		// loop. With no stores loaded the answer is false.
		ObjectList<StoredPoiSource> tmp = poiStores;
		if (tmp != null) {
			for (StoredPoiSource s : tmp) {
				if (s.needsReload(l))
					return true;
			}
		}
		return false;
	}

	private void scheduleRefresh(boolean gpsChanged) {
		scheduleRefreshWithCallback(gpsChanged, null);
	}

	private void scheduleRefreshWithCallback(boolean gpsChanged, PoiCallback c) {
		// Setting the flag first makes updatePois recompute even if none of its other checks find
		// a change.
		refreshPending = true;
		updatePois(gpsChanged, c);
	}

	private ObjectList<StoredPoiSource> loadStores() {
		// A failed open leaves the field null, so the next call tries again.
		if (poiStores == null) {
			try {
				poiStores = StoredPoiSource.openDatabases(AppContext.getApplication().getDirectory(
						"pois"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return poiStores;
	}

	/**
	 * Builds a new list on each call, so callers may change it. saveCategories also uses it to
	 * test whether a list equals the defaults.
	 */
	private ObjectList<Integer> createDefaultCategories() {
		ObjectList<Integer> result = new ObjectList<Integer>();
		result.add(PoiCatalog.getInstance().waypoint.getId());
		result.add(PoiCatalog.getInstance().camera.getId());
		result.add(PoiCatalog.getInstance().waypointNamed.getId());
		result.add(PoiCatalog.getInstance().hut.getId());
		result.add(PoiCatalog.getInstance().city.getId());
		return result;
	}

	public static PoiManager getInstance() {
		if (instance == null)
			instance = new PoiManager();
		return instance;
	}

	/**
	 * Runs on the background executor. The return value is just the current internalPois; results
	 * reach callers through the callbacks fired by updateInternalClustering.
	 */
	private PoiSelection computePois(double scale, final PoiCallback c, boolean gpsChanged) {
		try {
			AppHost app = AppContext.getApplication();
			// the online source is only queried when the network is available
			boolean queryOnline = gpsChanged && !AppContext.isNetAvailable() ? false : gpsChanged;
			if (app != null && internalStore != null) {
				TrackView gpsInfo = app.getTrackView();
				if (gpsInfo != null) {
					Coordinate location = gpsInfo.getLocation();

					if (location != null) {
						Track source = AppContext.getApplication().getTrack().getFirstTrack();
						MapDescriptor layer = gpsInfo.getLayer();
						Track otherTrack = AppContext.getApplication().getTrack().getLastTrack();
						// Track points and local-store POIs go into pois. Database stores and
						// online results go into the separate externalPois below.
						final PoiSelection pois = new PoiSelection();
						pois.bindTo(layer);
						ObjectList<StoredPoiSource> poiStores = loadStores();
						int index = gpsInfo.getIndex();
						// Works on a clone, so removing the camera id further down leaves the
						// enabled list unchanged.
						ObjectList<Integer> categories = (ObjectList) getEnabledCategories().clone();

						if (source != null) {
							PointFilter mode = TrackUtils.getRecordMode(source, isTourSearchEnabled());
							source.collectPointsFiltered(pois, mode, categories);
						}

						if (otherTrack != null) {
							otherTrack.collectPoints(pois, categories);
						}

						ObjectList<Integer> overrideCategories;
						// With no database stores, all enabled categories go to the online source.
						// With stores and camera enabled, only the camera goes online and is taken
						// out of the store query. Otherwise the online source is skipped.
						if (CollectionUtils.isNullOrEmpty(poiStores)) {
							overrideCategories = categories;
						}
						else {
							Integer cameraId = PoiCatalog.getInstance().camera.getId();
							if (categories.contains(cameraId)) {
								overrideCategories = defaultCategories;
								categories.remove(cameraId);
							}
							else {
								overrideCategories = null;
							}
						}
						final PoiSelection externalPois = new PoiSelection();
						// Store queries depend on the POI switch, but the track points above were
						// collected regardless.
						if (isPoisEnabled()) {
							internalStore.loadAround(index, location, categories, pois);
							if (poiStores != null) {
								for (StoredPoiSource s : poiStores) {
									s.loadAround(index, location, categories, externalPois);
								}
							}
						}

						if (overrideCategories != null) {
							if (!queryOnline) {
								navigationStore
										.provideCached(externalPois, overrideCategories, location);
							}
							else {
								// Copies are taken before cached online results are added, so the
								// queued task starts from the store results only.
								final PoiSelection externalPoisCopy = externalPois.copy();
								final PoiSelection poisCopy = pois.copy();
								// Cached online results are shown at once only when the current
								// scale is within the 0.1 tolerance of the scale the online source
								// last used.
								if (MathUtil.withinRelativeTolerance(scale, navigationStore.getScale(),
										0.1)) {
									navigationStore.provideCached(externalPois, overrideCategories,
											location);
								}
								// The task reloads from the online source and clusters again with
								// its own copies, apart from the clustering done below.
								executeFlushed(ExecutorId.LOAD, new PoiQueryTask(this, index, location,
										overrideCategories, externalPoisCopy, gpsInfo, poisCopy, c));
							}
						}

						// Clusters what is available now. A queued online query causes a second
						// delivery later.
						updateInternalClustering(gpsInfo, pois, index, externalPois, c);
					}
				}
			}
		} catch (Exception e) {
			AppLog.logErrorLine("ERROR: getPois(...) " + e);
			e.printStackTrace();
		}
		return internalPois;
	}

	/**
	 * Any failure keeps the previous result, so a failed search leaves the shown tours unchanged.
	 */
	private SearchResult buildCluster(Coordinate l, SearchResult oldInfo) {
		try {
			SearchCriteria config = createClusterConfig(l);
			SearchResult result = TourSearchManager.getInstance().search(config);
			return result;
		} catch (Exception e) {
		}
		return oldInfo;
	}

	public static void destroy() {
		// Stores are closed before the reference is dropped.
		if (instance != null) {
			instance.closeStores();
		}
		instance = null;
	}

	private void notifyCallback(final PoiCallback c, final PoiSelection s) {
		// A null callback or selection is ignored. Delivery is always posted to the UI thread.
		if (c != null && s != null) {
			this.executeOnUiThread(new Runnable() {
				public void run() {
					c.deliver(s);
				}
			});
		}
	}

	/**
	 * Track points are removed from their track, not the store. Without an internal store it
	 * returns false, even for track points.
	 */
	private boolean deletePoi(Poi poi) throws IOException, SQLException {
		if (this.internalStore != null) {
			if (poi instanceof NavTrackPoint) {
				((NavTrackPoint) poi).removeFromTrack();
				return true;
			}
			return this.internalStore.delete(poi);
		}
		return false;
	}

	/**
	 * New ids are appended and persisted. saveCategories then flushes, so the new category appears
	 * on the next refresh.
	 */
	private void enableCategory(int categoryId) {
		if (poiState == Tristate.OFF)
			return;
		if (categories == null)
			categories = new ObjectList<Integer>();
		if (!poiState.isPrimary()) {
			setPoisEnabled(true);
		}
		if (!categories.contains(categoryId)) {
			categories.append(categoryId);
			saveCategories(categories);
		}

	}

	private void notifyAllCallbacks(PoiSelection pois) {
		// Local copy of the field, read once, as in anyStoreNeedsReload.
		Hashtable<String, PoiCallback> tmpCallbacks = pendingCallbacks;
		if (tmpCallbacks != null) {
			Collection<PoiCallback> callbacks = tmpCallbacks.values();
			for (PoiCallback c : callbacks) {
				notifyCallback(c, pois);
			}
		}
	}

	/**
	 * Reclusters when there is no result yet, when tour search was switched on or off, when the
	 * search settings differ, or when the location is more than 10000 from the last search point,
	 * e.g. 12000 away triggers it and 9000 does not.
	 */
	private boolean needsRecluster(TrackView trackView, Coordinate l, SearchResult clusterInfo) {
		if (clusterInfo == null) {
			return true;
		}
		if (isTourSearchEnabled() != this.lastGpsState) {
			// Records the new state here, so the same switch triggers only one recluster.
			this.lastGpsState = isTourSearchEnabled();
			return true;
		}
		if (clusterInfo.getSettings() != null && l != null) {
			if (TourSearchManager.getInstance().getSettings()
					.differsFrom(clusterInfo.getSettings(), true)) {
				return true;
			}
			if (clusterInfo.getLocation().greatCircleDistance(l) > 10000) {
				return true;
			}
		}
		return false;
	}

	private void storePoi(Poi poi) throws IOException, SQLException {
		// Only unnamed POIs without details get a generated title. Named or detailed ones are left
		// as they are.
		if (poi.getName() == null || poi.getName().length() == 0) {
			if (poi.getDetails() == null) {
				unnamedCounter++;
				poi.setTitle(StringTable.waypoint + unnamedCounter);
			}
		}
		Track firstTrack = AppContext.getApplication().getTrack().getFirstTrack();
		// A track drawn anew in the editor is on the map but not yet the open track.
		if (firstTrack == null && AppContext.getApplication().getTrackView() instanceof MapView)
			firstTrack = ((MapView) AppContext.getApplication().getTrackView()).getTrack();
		// Goes to the first track only if it is unfiltered. Otherwise it goes to the last track,
		// and only when neither exists is it saved to the internal store.
		if (firstTrack != null && firstTrack.unfiltered) {
			firstTrack.addEntry(poi);
		}
		else {
			Track lastTrack = AppContext.getApplication().getTrack().getLastTrack();
			if (lastTrack != null) {
				lastTrack.addEntry(poi);
			}
			else if (this.internalStore != null) {
				internalStore.save(poi);
			}
		}
	}

	/**
	 * Synchronized because both computePois and ClusterRefresh call it from executor threads and
	 * both use the shared clusterer. travelMode receives the view index, and the internalPois
	 * parameter carries the store and online selection, not the field.
	 */
	final synchronized void updateInternalClustering(TrackView gpsInfo, PoiSelection newGrid,
			int travelMode, PoiSelection internalPois, PoiCallback c) {

		try {
			// With dpToPx(30) = 90 and scale 1000: 90 × 1000 × 0.009259259258 / 1000 ≈ 0.833, and
			// half of that, ≈ 0.417, becomes the cluster distance.
			double maxDistanceMeters = (double) MIDlet.dpToPx(30) * gpsInfo.getScale() * 0.009259259258
					/ 1000.0;
			this.clusterer.setClusterDistance(maxDistanceMeters / 2);
			PoiSelection sight = new PoiSelection();
			if (isPoisEnabled()) {
				int[] tourCategories = PoiCatalog.getInstance().getSearchableIds();
				for (Poi poi : internalPois.getPois()) {
					// POINT features go to sight. With travelMode 0 or a searchable category, a
					// POI is shown directly. Anything else is clustered.
					if (poi.getType() == MapObject.FeatureType.POINT) {
						sight.add(poi);
					}
					else if (travelMode == 0 || CollectionUtils.contains(tourCategories, poi.getCategory())) {
						newGrid.add(poi);
					}
					else {
						clusterer.addPoi(poi, false);
					}
				}
			}
			if (this.clusterInfo != null) {
				addClusterPois(clusterInfo.getTours(), newGrid);
			}
			// Recording the result used keeps updatePois from treating it as a change again.
			this.lastClusterInfo = this.clusterInfo;
			PoiSelection cluster = new PoiSelection(clusterer.getGridPois());
			// Splits the grid clusters into newGrid and sight, and sight is then merged back, so
			// newGrid holds everything to draw.
			cluster.splitClusters(newGrid, sight);
			newGrid.addAll(sight);
			ObjectList<Poi> cachedPois = newGrid.getPois();
			for (int i = 0; i < cachedPois.size(); i++) {
				Poi p = (Poi) cachedPois.elementAt(i);
				newGrid.updatePixel(p);
			}
			// This and the flag reset happen only on success.
			this.internalPois = newGrid;
			this.refreshPending = false;
		} catch (Exception e) {
			AppLog.logErrorTrace("addPoisToInternalClustering ", e);
		}
		// Callbacks fire even after an exception, then with the previous result.
		notifyCallback(c, this.internalPois);
		notifyAllCallbacks(this.internalPois);
	}

	private void deleteStores() {
		if (poiStores != null) {
			// A failure is logged and the loop goes on, so every store gets a close attempt. The
			// null afterwards makes loadStores reopen them.
			for (StoredPoiSource store : poiStores) {
				try {
					store.close();
				} catch (Exception e) {
					AppLog.logErrorTrace("Deleting: \"" + store + "\" failed!", e);
				}
			}
			poiStores = null;
		}
	}

	private static void addClusterPois(ObjectList<TrackInfo> tours, PoiSelection newGrid) {
		addClusterPoisFiltered(tours, newGrid, null);
	}

	/**
	 * A null filter keeps every tour. The category comes from the tour's grade index, and the POI
	 * is hidden unless the tour is flagged or TrialTimer.checkLevel(0) passes.
	 */
	private static void addClusterPoisFiltered(ObjectList<TrackInfo> tours, PoiSelection newGrid,
			ObjectList<Integer> filters) {
		for (TrackInfo tour : tours) {
			int category = PoiCatalog.getInstance().getTypeAt(tour.gradeIndex).getId();
			if (filters != null && !filters.contains(category)) {
				continue;
			}
			Poi poi = new Poi(tour.trackId, category, new PoiLocation(tour.geoPoint));
			poi.setVisible(true);
			poi.setData(tour);
			poi.setHidden(!tour.isFlagged() && !TrialTimer.checkLevel(0));
			newGrid.add(poi);
		}
	}

	public void deleteFile(final String path, final Runnable onDone) {
		executeOn(ExecutorId.STORAGE, new Task() {

			@Override
			public void onInit() {
				// Stores are closed first on the storage executor, so the file is not held open
				// when it is deleted. loadStores reopens them later.
				deleteStores();
				FileJob.delete(path);
			}

			@Override
			public void onComplete() {
				// onDone runs whether or not the delete failed.
				if (this.error != null)
					AppLog.logErrorTrace("Deleting file \"" + path + "\" failed!", this.error);
				if (onDone != null) {
					onDone.run();
				}
			}
		});
	}

	/**
	 * If both tracks exist, it reports a change only when length differs from the track's waypoint
	 * count. If either is null, it reports a change unless both are null. e.g. track present and
	 * trackToMatch null gives true.
	 */
	public boolean hasTrackChanged(String prefix, Track track, Track trackToMatch, int length,
			MapDescriptor layer) {
		boolean changed = true;
		if (track != null && trackToMatch != null) {
			if (length == track.getWaypointCount())
				changed = false;
		}
		else if (track == trackToMatch) {
			changed = false;
		}
		return changed;
	}

	public ObjectList<Integer> getEnabledCategories() {
		if (this.categories == null) {
			try {
				String cats = AppRoot.getInstance().getProperty("enabled.poi.categories");
				// The property is '@'-separated, e.g. "3@7" gives [3, 7]. A missing or blank
				// value, or a parse failure, falls back to the defaults.
				if (cats != null && cats.trim().length() > 0) {
					this.categories = CollectionUtils.parseList(cats, '@', Integer.class);
				}
			} catch (Exception e) {
				AppLog.logErrorTrace("getCategories", e);
			}
		}
		if (this.categories == null) {
			this.categories = createDefaultCategories();
		}
		return this.categories;
	}

	public boolean isPoisEnabled() {
		// The property is read only while the state is OFF. A missing value, or anything other
		// than "false", turns POIs on.
		if (this.poiState == Tristate.OFF) {
			try {
				String enabled = AppRoot.getInstance().getProperty("enabled.poi");
				poiState = Tristate.of(enabled == null || !enabled.equals("false"));
			} catch (Exception e) {
				AppLog.logErrorTrace("getPoisEnabled", e);
			}
			if (poiState == Tristate.OFF) {
				poiState = Tristate.ON;
			}
		}
		return poiState.isPrimary();
	}

	public ObjectList<AreaSource> getAllStores() {
		// Order: online source, internal store, then the database stores, which appear only once
		// they have been loaded.
		ObjectList<AreaSource> out = new ObjectList<AreaSource>();
		if (this.navigationStore != null) {
			out.append(navigationStore);
		}
		if (this.internalStore != null) {
			out.append(this.internalStore);
		}
		if (this.poiStores != null) {
			for (StoredPoiSource store : this.poiStores) {
				out.append(store);
			}
		}
		return out;
	}

	public PoiSelection getPois2() {
		if (!isEnabled()) {
			return externalPois;
		}
		// Returns the current set immediately. The recompute this queues runs on the background
		// executor.
		updatePois(true, null);
		return internalPois;
	}

	public void getPoisInBBox(final BoundingBox box, final ObjectList<Integer> categories,
			final PoiCallback callback) {
		final PoiSelection result = new PoiSelection();
		try {
			ObjectList<StoredPoiSource> list = loadStores();
			// With database stores, loading runs on the caller's thread. Otherwise the online
			// source is queried on the load executor if the network is up. The callback gets the
			// possibly empty result even when that query fails.
			if (list != null && list.size() != 0) {
				for (StoredPoiSource s : list) {
					s.load(box, categories, 0, result);
				}
				notifyCallback(callback, result);
			}
			else {
				executeOn(ExecutorId.LOAD, new Runnable() {
					public void run() {
						try {
							if (AppContext.isNetAvailable()) {
								navigationStore.load(box, categories, 0, result);
							}
							notifyCallback(callback, result);
						} catch (Exception e) {
							AppLog.logErrorTrace("getPois (BBOX online): ", e);
							notifyCallback(callback, result);
						}
					}
				});
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("getPois (BBOX): ", e);
		}
	}

	public void updatePois(final boolean gpsChanged, final PoiCallback callback) {
		final PoiCallback cb = callback;
		// While disabled, externalPois is delivered by way of the background executor and then the
		// UI thread.
		if (!isEnabled()) {
			executeFlushed(ExecutorId.BACKGROUND, new Runnable() {
				public void run() {
					notifyCallback(cb, externalPois);
				}
			});
			return;
		}

		AppHost app = AppContext.getApplication();
		// Without a store, app, view or track session, nothing happens and the callback is never
		// called.
		if (internalStore != null && app != null && app.getTrackView() != null
				&& app.getTrack() != null) {
			TrackView gpsInfo = app.getTrackView();
			TrackSession tour = AppContext.getApplication().getTrack();

			Coordinate location = gpsInfo.getLocation();
			Track source = tour.getFirstTrack();
			MapDescriptor layer = gpsInfo.getLayer();

			Track otherTrack = tour.getLastTrack();
			TrackView gpsInfo2 = AppContext.getApplication().getTrackView();
			// The scale is 0 when no view is present.
			final double scaleNow = gpsInfo2 != null ? gpsInfo2.getScale() : 0;
			// Reclustering is considered only on a GPS change.
			if (gpsChanged && needsRecluster(gpsInfo, location, clusterInfo)) {
				TourSearchManager.getInstance().setSource(gpsInfo);
				updateCluster(location, callback);
			}
			final boolean internalNeedsReload = this.internalStore.needsReload(location);
			final boolean externalNeedsReload = anyStoreNeedsReload(location);
			final boolean refreshTourTracks = hasTrackChanged("f4 ", source, lastTrack, lastTrackSize,
					layer);
			final boolean refreshFtfTracks = hasTrackChanged("f5 ", otherTrack, lastOtherTrack,
					lastOtherTrackSize, layer);
			final boolean scaleChanged = !MathUtil.withinRelativeTolerance(lastScale, scaleNow, 0.1);
			final boolean clusterChanged = (clusterInfo != lastClusterInfo);

			// Any single reason is enough. With none, the cached result is delivered at the end.
			if (this.refreshPending || internalNeedsReload || externalNeedsReload || refreshTourTracks
					|| refreshFtfTracks || scaleChanged || clusterChanged) {
				// Baselines are updated before the background run, so calls made during it do not
				// queue it again unless something else changes.
				lastScale = scaleNow;
				lastTrack = source;
				lastTrackSize = source != null ? source.getTrack().size() : 0;
				lastLayer = layer;
				lastOtherTrack = otherTrack;
				lastOtherTrackSize = otherTrack != null ? otherTrack.getTrack().size() : 0;

				executeFlushed(ExecutorId.BACKGROUND, new Runnable() {
					public void run() {
						computePois(scaleNow, cb, gpsChanged);
					}
				});
			}
			else {
				notifyCallback(callback, this.internalPois);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isTourSearchEnabled() {
		return TourSearchManager.getInstance().isEnabled();
	}

	public void updateCluster(final Coordinate l, final PoiCallback c) {
		// With tour search off, an empty result is set synchronously. Being a new object, it
		// counts as a cluster change on the next update.
		if (!TourSearchManager.getInstance().isEnabled()) {
			this.clusterInfo = new SearchResult(createClusterConfig(l), new ObjectList<TrackInfo>());
		}
		else {
			this.executeFlushed(ExecutorId.SEARCH, new Runnable() {
				public void run() {
					// After the search on the search executor, a forced refresh without a GPS
					// change redraws with the new tours.
					clusterInfo = buildCluster(l, clusterInfo);
					PoiManager.this.scheduleRefreshWithCallback(false, c);
				}
			});
		}
	}

	public void reset() {
		deleteStores();
		loadStores();
	}

	public void queueDeletePoi(Poi poi, Runnable onDone) {
		// Action codes must match the switch in accept: 1 deletes a POI, 2 stores a POI.
		executeOn(ExecutorId.STORAGE, new CallbackRunner(this, new Object[] { 1, poi, onDone }));
	}

	@Override
	public void flush() {
		scheduleRefresh(false);
	}

	@Override
	public void schedule(Poi poi, Runnable onDone) {
		// Action code 2 means store.
		executeOn(ExecutorId.STORAGE, new CallbackRunner(this, new Object[] { 2, poi, onDone }));
		// The category is enabled and the POI shown at once, before the storage run completes.
		enableCategory(poi.getCategory());
		this.internalPois.add(poi);

	}

	public void saveCategories(ObjectList<Integer> categories) {
		// A list equal to the defaults is saved as "", which getEnabledCategories reads back as
		// the defaults.
		boolean isDefault = CollectionUtils.listsEqual(categories, createDefaultCategories());
		try {
			if (isDefault) {
				AppRoot.getInstance().setProperty("enabled.poi.categories", "");
			}
			else {
				String cats = CollectionUtils.join(categories, "@");
				AppRoot.getInstance().setProperty("enabled.poi.categories", cats);
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("setCategories", e);
		}
		this.categories = categories;
		flush();
	}

	@Override
	public void accept(Object params) {
		int action = 0;
		// Expects [action code, Poi, optional Runnable]. Code 4 only invalidates the view, and
		// unknown codes do nothing. If delete or store throws, the error is logged with the code,
		// and neither the refresh nor onDone runs.
		Object[] args = (Object[]) params;
		try {
			action = (Integer) args[0];
			switch (action) {
			case 1: {
				deletePoi((Poi) args[1]);
				this.scheduleRefresh(false);
				if (args.length >= 3 && args[2] != null) {
					this.executeOnUiThread(((Runnable) args[2]));
				}
				break;
			}
			case 2: {
				storePoi((Poi) args[1]);
				this.scheduleRefresh(false);
				if (args.length >= 3 && args[2] != null) {
					this.executeOnUiThread(((Runnable) args[2]));
				}
				break;
			}
			case 4:
				if (this.gpsInfo != null) {
					this.gpsInfo.invalidate2();
				}
				else {
					this.gpsInfo = AppContext.getApplication().getTrackView();
					if (this.gpsInfo != null) {
						this.gpsInfo.invalidate2();
					}
				}
				break;
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("ERROR: Action " + action + " " + e, e);
		}
	}

	public void setPoisEnabled(boolean poisEnabled) {
		try {
			AppRoot.getInstance().setProperty("enabled.poi", poisEnabled ? "true" : "false");
			// Set before the refresh below starts, so its background run sees it.
			this.poiState = Tristate.of(poisEnabled);
			// The manager stays enabled while tour search is on, even with POIs off.
			// setEnabledFlag then flushes.
			setEnabledFlag(poisEnabled || this.isTourSearchEnabled());
		} catch (Exception e) {
			AppLog.logErrorTrace("setCategories", e);
		}
	}

	@Override
	public void submit(Runnable onDone) {
		TrackManagementDialog.saveCurrentTrackThen(null, onDone);
	}

	public void registerCallback(String name, PoiCallback callback) {
		// The current result is delivered before the callback is stored.
		notifyCallback(callback, this.internalPois);
		this.pendingCallbacks.put(name, callback);
	}

	public void setEnabledFlag(boolean enabled) {
		this.enabled = enabled;
		// The flag is set before flush, so the refresh sees the new value.
		flush();
	}

	public void setPoisAndGpsEnabled(boolean enabled) {
		// The flag is set from the requested value before TourSearchManager is updated.
		this.setEnabledFlag(isPoisEnabled() || enabled);
		TourSearchManager.getInstance().setEnabled(enabled);
	}

	public void addPoi(Poi poi) throws IOException, SQLException {
		storePoi(poi);
	}

	public void closeStores() {
		// An exception from one close skips the rest and is only printed. The store list is kept.
		try {
			if (internalStore != null) {
				internalStore.close();
			}
			if (this.poiStores != null) {
				for (StoredPoiSource store : poiStores) {
					store.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	StoredPoiSource createInternalStore() {
		try {
			// Wraps failures in a RuntimeException, which the constructor's first catch logs with
			// a stack trace.
			return new StoredPoiSource(AppContext.getApplication().getDirectory(
					"pois"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	OnlinePoiSource createNavigationStore() {
		return new OnlinePoiSource();
	}

}
