/*
 * Picks a map source type for a path by testing a fixed list in order and returning the first
 * match, or null if none matches.
 */
package mapsource;

public abstract class MapSourceType {

	private static MapSourceType[] types;
	
	public static MapSourceType forPath(String mapPath) {

		MapSourceType[] candidates = allTypes();
		for (MapSourceType candidate: candidates) {
			if (candidate.matches(mapPath)) {
				return candidate;
			}
		}
		return null;
	}

	private static MapSourceType[] allTypes() {

		if (types == null) {
			// Order settles overlaps: a path containing both "atlas.mf" and "map.mf" is claimed by
			// AtlasMapType.
			types = new MapSourceType[5];
			types[0] = new AtlasMapType();
			types[1] = new MapMfType();
			types[2] = new Pk2MapType();
			types[3] = new GarlenixType();
			types[4] = new MbtilesType();
		}
		return types;
	}

	public abstract boolean matches(String mapPath);

	public abstract MapSource load(String mapPath) throws Exception;
}
