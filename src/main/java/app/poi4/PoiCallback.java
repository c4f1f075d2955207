package app.poi4;

import app.poi.PoiSelection;

/**
 * Callback for receiving updated POI selections.
 * Used by PoiManager to notify listeners of POI data changes.
 */
public interface PoiCallback {
	/**
	 * Delivers the updated POI selection.
	 * @param poiSelection the current POI selection
	 */
	void deliver(PoiSelection poiSelection);
}
