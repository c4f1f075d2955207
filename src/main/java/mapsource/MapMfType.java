/*
 * Matches paths containing "map.mf" and wraps one MapDescriptor as the only tile, with no map.
 */
package mapsource;

import app.atlas.MapDescriptor;

public class MapMfType extends MapSourceType {

	@Override
	public boolean matches(String mapPath) {
		return mapPath.contains("map.mf");
	}
	
	@Override
	public MapSource load(String mapPath) throws Exception {
		return new MapSource(null, new MapDescriptor(mapPath, false, null));
	}
}
