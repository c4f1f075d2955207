/*
 * Tile source for one zoom level, giving each tile a local zoom/x/y path and a remote URL from a
 * template.
 */
package app.maps2;

import app.atlas.MapDescriptor;
import app.core.UrlTemplate;

public class OsmTileSource extends TileSource {
	
	private int zoom;
	private String name;
	private UrlTemplate tiles;
	private String suffix = ".npg";
	
	public OsmTileSource(MapDescriptor mapDescriptor, String name, int zoom) {
		this.zoom = zoom;
		this.name = name;
		
		this.tiles = new UrlTemplate(name);
	}
	
	/**
	 * Folder "t/", zoom 16 and tile 5,7 give "t/16/5/7", followed by the suffix when requested;
	 * folder must end with its own separator.
	 */
	private void appendPath(StringBuffer result, String folder, int tilex, int tiley, boolean suffix) {
		result.append(folder);
		result.append(zoom);
		result.append("/");
		result.append(tilex);
		result.append("/");
		result.append(tiley);
		if (suffix)
			result.append(this.suffix);
	}
	
	public String buildPath(String folder, int tilex, int tiley, boolean suffix) {
		StringBuffer result = new StringBuffer();
		appendPath(result, folder, tilex, tiley, suffix);
		return result.toString();
	}
	
	public String tileUrl(int tilex, int tiley) {
		// The template receives x, y and zoom, in that order.
		return tiles.format(tilex, tiley, zoom);
	}

	public int getZoom() {
		return zoom;
	}

	public OsmTileSource setSuffix(String ext) {
		this.suffix = ext;
		return this;
	}
	
}
