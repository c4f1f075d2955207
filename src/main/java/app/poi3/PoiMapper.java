package app.poi3;

import app.poi.MapObject;

/**
 * Hook for rewriting each point while the index is upgraded.
 */
public interface PoiMapper {

	/**
	 * Converts the points of interest.
	 */
	public MapObject apply(MapObject item);

}
