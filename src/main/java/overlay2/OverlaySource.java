package overlay2;

/**
 * Source of grid cells per level.
 */
public interface OverlaySource {
	/**
	 * Returns the cells at the given level covering the lat/lon box; entries may be null.
	 */
	public Cell[] getCells(int level, double minlat, double maxlat, double minlon, double maxlon);
	
}
