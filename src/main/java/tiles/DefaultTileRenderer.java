package tiles;

import app.geo3.TileRenderer;
import app.geo3.TileSource;
import app.io.HttpClient;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.lcdui.Image;

/**
 * Renders a tile by loading the image its source's URL template names for the tile position, and
 * keeps the most recently used tiles from start until reset.
 */
public class DefaultTileRenderer implements TileRenderer {
	private static final int CACHE_SIZE = 64;

	private LinkedHashMap<String, Image> cache;

	@Override
	public synchronized void start() {
		if (cache == null) {
			cache = new LinkedHashMap<String, Image>(CACHE_SIZE, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Image> eldest) {
					return size() > CACHE_SIZE;
				}
			};
		}
	}

	/**
	 * Returns null when the tile cannot be loaded.
	 */
	@Override
	public Image render(TileSource source, int zoom, int x, int y) {
		String url = source.buildUrl(x, y, zoom);
		synchronized (this) {
			if (cache != null) {
				Image cached = cache.get(url);
				if (cached != null) {
					return cached;
				}
			}
		}
		byte[] data = HttpClient.getInstance().fetch(url, null, null, null);
		if (data == null) {
			return null;
		}
		Image image = Image.createImage(new ByteArrayInputStream(data));
		synchronized (this) {
			if (cache != null && image != null) {
				cache.put(url, image);
			}
		}
		return image;
	}

	@Override
	public synchronized void reset() {
		if (cache != null) {
			cache.clear();
		}
	}
}
