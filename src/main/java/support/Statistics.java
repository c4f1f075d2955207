package support;

import app.core.AppLog;
import app.core2.AppRoot;

/**
 * Usage counters of the program: GPS starts, maps opened, recordings started, tracks opened and
 * tours loaded from the tour search.
 * The callers count up the public fields of the shared instance; the counts are kept in the
 * settings store, read when the instance is first requested and written back by flush.
 */
public final class Statistics {

	private static final String KEY_GPS_STARTS = "stat_gps_starts";
	private static final String KEY_MAPS_OPENED = "stat_maps_opened";
	private static final String KEY_RECORDINGS_STARTED = "stat_recordings_started";
	private static final String KEY_TRACKS_OPENED = "stat_tracks_opened";
	private static final String KEY_TOUR_LOADS = "stat_tour_loads";

	private static Statistics instance;

	public int gpsStartCount;
	public int mapsOpened;
	public int recordingsStarted;
	public int tracksOpened;
	public int tourLoads;

	private Statistics() {
		AppRoot store = AppRoot.getInstance();
		gpsStartCount = store.getInt(KEY_GPS_STARTS);
		mapsOpened = store.getInt(KEY_MAPS_OPENED);
		recordingsStarted = store.getInt(KEY_RECORDINGS_STARTED);
		tracksOpened = store.getInt(KEY_TRACKS_OPENED);
		tourLoads = store.getInt(KEY_TOUR_LOADS);
	}

	public static synchronized Statistics getInstance() {
		if (instance == null) {
			instance = new Statistics();
		}
		return instance;
	}

	/**
	 * Writes the counts to the settings store and drops the instance, so the next getInstance
	 * reads them back. Nothing is written while no count was requested since the last flush.
	 */
	public static synchronized void flush() {
		Statistics stats = instance;
		if (stats == null) {
			return;
		}
		try {
			AppRoot store = AppRoot.getInstance();
			store.setString(KEY_GPS_STARTS, String.valueOf(stats.gpsStartCount));
			store.setString(KEY_MAPS_OPENED, String.valueOf(stats.mapsOpened));
			store.setString(KEY_RECORDINGS_STARTED, String.valueOf(stats.recordingsStarted));
			store.setString(KEY_TRACKS_OPENED, String.valueOf(stats.tracksOpened));
			store.setString(KEY_TOUR_LOADS, String.valueOf(stats.tourLoads));
		} catch (Exception e) {
			AppLog.logError("Statistics.flush", e);
		}
		instance = null;
	}
}
