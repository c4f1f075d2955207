/*
 * Base for tile sources, with a factory that reads a comma-separated code and picks either the OSM
 * source or a URL builder.
 */
package app.maps2;

import app.atlas.MapDescriptor;
import app.core.TextUtils2;

public abstract class TileSource {

	public abstract String buildPath(String folder, int x, int y, boolean suffix);
	
	public abstract String tileUrl(int tilex, int tiley);
	
	private static boolean matchesType(String fileType, String[] compos, int expected) throws Exception {
		// Returns false for an empty list or another type; a matching type with too few fields
		// throws instead.
		if (compos.length<1) return false;
		if (fileType.equals(compos[0])) {
			if (compos.length<expected) throw new Exception("checkType: " + fileType + " Not enought parameters passed!"
                    + " expected: " + expected + " actual: " + compos.length);
			return true;
		} else 
			return false;
	}

	public static TileSource parse(MapDescriptor mapDescriptor, String code) throws Exception {
		
		// Any other first field falls back to TileUrlBuilder.
		String[] param = TextUtils2.split(code, ',', 99);

		// OSM,mapnik,16
		if (matchesType("OSM", param, 3))
			return new OsmTileSource(mapDescriptor, param[1], Integer.valueOf(param[2]));
		else
		    return new TileUrlBuilder(mapDescriptor);
	}

}
