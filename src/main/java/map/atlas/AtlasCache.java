package map.atlas;

import app.logging.Logger;
import app.logging.LoggerFactory;

import common.Item;

import graphics.Bitmap;

import java.util.HashMap;

import texture.Texture;

public class AtlasCache extends Item<map.atlas.AtlasCache> {

	static final Logger log = LoggerFactory.getLogger(AtlasCache.class);

	public Texture atlas;
	final int width, height;

	private HashMap<Object, AtlasEntry> entries;
	
	final int offset = 0;
	
	public AtlasCache(Bitmap bitmap) {
		atlas = new Texture(bitmap);
		width = atlas.width;
		height = atlas.height;
		entries = new HashMap<Object, AtlasEntry>();
	}
	
	public void addEntry(Object key, AtlasRegion region) {
		entries.put(key, new AtlasEntry(this, region));
	}
	
	public AtlasEntry getEntry(Object key) {
		return entries.get(key);
	}
	
	public Texture getAtlas() {
		if (atlas != null) {
			atlas.prepare();
			return atlas;
		}
		log.info("Missing atlas texture");
		return null;
	}
	
	public static class AtlasRegion extends Item<map.atlas.AtlasCache.AtlasRegion> {
		
		public int left, top, right, bottom;
		
		public AtlasRegion(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}
}
