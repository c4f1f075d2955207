package monitor;

/**
 * Hook at the start of each tile load pass of the tile maps. Nothing in the program reads the
 * passes, so nothing is counted.
 */
public class LoadMonitor {

	/**
	 * Called when a tile map's load queue starts a pass.
	 */
	public static void onLoadStart() {
	}
}
