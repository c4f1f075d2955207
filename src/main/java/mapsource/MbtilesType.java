/*
 * Matches paths ending in ".mbtiles", ignoring surrounding whitespace, and opens them through
 * AtlasMap.open with no tiles.
 */
package mapsource;

import app.atlas.AtlasMap;
import app.atlas.MapDescriptor;
import app.core.ObjectList;

public class MbtilesType extends MapSourceType {

	@Override
	public boolean matches(String mapPath) {	
		return mapPath.trim().endsWith(".mbtiles");
	}

	@Override
	public MapSource load(String mapPath) {
		return new MapSource(AtlasMap.open(mapPath), new ObjectList<MapDescriptor>());
	}
}
