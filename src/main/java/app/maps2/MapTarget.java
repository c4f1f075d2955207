package app.maps2;

import app.atlas.MapDescriptor2;

public class MapTarget {
	
	private MapDescriptor2 map;

	private String path;
	
	public MapTarget(MapDescriptor2 map) {
		this.map = map;
	}

	public MapTarget(String path) {
		this.path = path;
	}
	
	public String getPath() {
		// A map target takes precedence, so its unversioned path is returned even when a path was
		// also set.
		return (map!=null) ? map.getUnversionedPath(false) : path;
	}
	
	public MapDescriptor2 getMap() {
		return map;
	}

	/**
	 * True only for targets built from a plain path, never for map-based ones.
	 */
	public boolean hasPath() {
		return path!=null;
	}

}
