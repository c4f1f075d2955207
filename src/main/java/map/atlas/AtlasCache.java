/*
 * Wraps one bitmap as a texture atlas and maps arbitrary keys to rectangular regions inside it.
 * Each region is stored as an AtlasEntry that points back to this cache. The cache and its regions
 * extend Inlist so they can be chained in linked lists. getAtlas uploads the texture before
 * returning it.
 */
package map.atlas;

import app.logging.Logger;
import app.logging.LoggerFactory;

import org.oscim.utils.pool.Inlist;

import org.oscim.backend.canvas.Bitmap;

import java.util.HashMap;

import org.oscim.renderer.bucket.TextureItem;

public class AtlasCache extends Inlist<map.atlas.AtlasCache> {

	static final Logger log = LoggerFactory.getLogger(AtlasCache.class);

	public TextureItem atlas;
	final int width, height;

	private HashMap<Object, AtlasEntry> entries;
	
	final int offset = 0;
	
	public AtlasCache(Bitmap bitmap) {
		atlas = new TextureItem(bitmap);
		width = atlas.width;
		height = atlas.height;
		entries = new HashMap<Object, AtlasEntry>();
	}
	
	public void addEntry(Object key, AtlasRegion region) {
		// A repeated key replaces the earlier entry.
		entries.put(key, new AtlasEntry(this, region));
	}
	
	public AtlasEntry getEntry(Object key) {
		return entries.get(key);
	}
	
	/**
	 * Uploads the texture on each call before returning it. If the public atlas field was cleared,
	 * it logs the fact and returns null.
	 */
	public TextureItem getAtlas() {
		if (atlas != null) {
			atlas.upload();
			return atlas;
		}
		log.info("Missing atlas texture");
		return null;
	}
	
	public static class AtlasRegion extends Inlist<map.atlas.AtlasCache.AtlasRegion> {
		
		public int left, top, right, bottom;
		
		public AtlasRegion(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}
}
