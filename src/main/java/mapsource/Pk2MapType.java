package mapsource;

import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;
import app.core.ObjectList;
import app.core.TextUtils2;
import app.io.FileJob;
import app.maps2.MapMarker;

public class Pk2MapType extends MapSourceType {

	@Override
	public boolean matches(String mapPath) {
		// Paths whose ".pk2" has '_' two characters before it count as extracted and are rejected;
		// with fewer than two characters before it, the path is not treated as extracted.
		if (mapPath.endsWith(".pk2")) {
			int conversionPos = mapPath.indexOf(".pk2");
			if (conversionPos >= 0) {
				boolean isExtractedFile = conversionPos >= 2 && (mapPath.charAt(conversionPos - 2) == '_');
				return !isExtractedFile;
			}
		}
		return false;
	}
	
	@Override
	public MapSource load(String mapPath) throws Exception {
		
		// The pk2 path is treated as a directory that holds atlas.mf.
		String atlasPath = FileJob.joinPath(mapPath, "atlas.mf");
		
		OfflineMap temporaryAtlas = new OfflineMap(atlasPath);
		// Tiles are loaded before names are prefixed, so map keys and tile names are qualified
		// separately.
		ObjectList<MapDescriptor> maps = loadTiles(temporaryAtlas);
		
		// Prefix the tile names with the atlas name, separated by @@@.
		MapMarker[] tileDescriptors = temporaryAtlas.getDescriptorArray();
		for (MapMarker descriptor: tileDescriptors) {
			descriptor.name = qualifyName(temporaryAtlas, descriptor.name);
		}
		
		return new MapSource(temporaryAtlas, maps);
	}
	
	public static String qualifyName(OfflineMap map, String name) {
		// Names that already contain the separator stay as they are, so qualifying twice is
		// harmless.
		if (!name.contains("@@@")) {
			return map.mapName + "@@@" + name;
		}
		return name;
	}
	
	private static ObjectList<MapDescriptor> loadTiles(OfflineMap map) throws Exception {
		
		MapMarker[] tiles = map.getDescriptorArray();
		
		ObjectList<MapDescriptor> maps = new ObjectList<>();
		for (MapMarker tile: tiles) {
			// A tile with a layer keeps it; only tiles without one get a descriptor built next to
			// the atlas file.
			if (tile.getLayer() == null) {
				String parentPath = FileJob.parentPath(map.getPath());
				String mapFilepath = TextUtils2.withTrailingSlash(parentPath) + tile.name + "/map.mf";
				MapDescriptor descriptor = new MapDescriptor(mapFilepath, true, map);
				descriptor.nickName = qualifyName(map, descriptor.nickName);
				tile.setLayer(descriptor);
			}
			maps.add(tile.getLayer());
		}
		return maps;
	}
}
