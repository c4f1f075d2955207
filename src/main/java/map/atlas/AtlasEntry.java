/*
 * Pairs a region with the atlas cache that holds it, as returned by AtlasCache.getEntry.
 */
package map.atlas;

import map.atlas.AtlasCache.AtlasRegion;

public class AtlasEntry {
	public final AtlasCache atlas;
	public final AtlasRegion region;

	public AtlasEntry(AtlasCache atlas, AtlasRegion region) {
		this.atlas = atlas;
		this.region = region;
	}
}
