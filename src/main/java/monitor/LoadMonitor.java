package monitor;

/**
 * Counts the tile load passes the tile maps start, with the time the last one started.
 */
public class LoadMonitor {
	private static int loadCount;
	private static long lastStart;

	/**
	 * Called when a tile map's load queue starts a pass.
	 */
	public static synchronized void onLoadStart() {
		loadCount++;
		lastStart = System.currentTimeMillis();
	}
}
