/*
 * Matches any path containing "atlas.mf" anywhere and loads it as an OfflineMap with an empty tile
 * list.
 */
package mapsource;

import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;
import app.core.ObjectList;

public class AtlasMapType extends MapSourceType {

	@Override
	public boolean matches(String mapPath) {
		return mapPath.contains("atlas.mf");
	}
	
	@Override
	public MapSource load(String mapPath) throws Exception {
		return new MapSource(new OfflineMap(mapPath), new ObjectList<MapDescriptor>());
	}
}
