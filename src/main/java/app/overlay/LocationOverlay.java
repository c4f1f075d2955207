package app.overlay;

import org.oscim.layers.Layer;
import org.oscim.map.Map;

import app.maps2.LocationRenderer;

/**
 * Map layer of the position symbol: it puts the given location renderer into the map's layer
 * list, which draws the position, direction arrows and target marker.
 */
public class LocationOverlay extends Layer {

	public LocationOverlay(Map map, LocationRenderer renderer) {
		super(map);
		mRenderer = renderer;
	}
}
