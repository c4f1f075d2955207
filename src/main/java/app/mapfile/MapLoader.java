package app.mapfile;

/**
 * Loads the map files of a tile source in the background; the source stops it when it is closed.
 */
public interface MapLoader {

	/**
	 * Ends the loading; maps not loaded yet are not loaded any more.
	 */
	public void stop();
}
