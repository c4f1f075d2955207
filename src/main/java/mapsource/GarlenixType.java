/*
 * Matches paths ending in ".garlenix", ignoring surrounding whitespace, and loads them through
 * AtlasMap.fromPath with no tiles.
 */
package mapsource;

import app.atlas.AtlasMap;
import app.atlas.MapDescriptor;
import app.core.ObjectList;

public class GarlenixType extends MapSourceType {

	@Override
	public boolean matches(String mapPath) {	
		return mapPath.trim().endsWith(".garlenix");
	}

	@Override
	public MapSource load(String mapPath) {
		return new MapSource(AtlasMap.fromPath(mapPath), new ObjectList<MapDescriptor>());
	}
}
