package app.geo3;

/**
 * Base of the tile packs that are opened from a file and hold it open until closed.
 */
public abstract class TileProvider {

	/**
	 * Releases the file or database behind the pack.
	 */
	public abstract void close();
}
