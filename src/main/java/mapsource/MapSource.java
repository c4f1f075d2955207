package mapsource;

import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;
import app.core.ObjectList;

/** Representation of a loaded map source, i.e. project atlas plus atlas tiles */
public class MapSource {

	/**
	 * Pairs an optional atlas with its tile descriptors; the list passed in is kept as given.
	 */
	public MapSource(OfflineMap map, ObjectList<MapDescriptor> tiles) {
		this.map = map;
		this.tiles = tiles;
	}
	
	/**
	 * Wraps one descriptor in a new list with just that entry.
	 */
	public MapSource(OfflineMap map, MapDescriptor tile) {
		this.map = map;
		this.tiles = new ObjectList<>();
		this.tiles.add(tile);
	}
	
	public OfflineMap getMap() {
		return map;
	}

	public ObjectList<MapDescriptor> getTiles() {
		return tiles;
	}
	
	private OfflineMap map;
	private ObjectList<MapDescriptor> tiles;
}
