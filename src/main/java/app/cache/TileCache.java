package app.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

/**
 * Tile data of a tile source kept in memory, keyed by tile. Once the stored bytes pass the cache
 * size, the tiles read least recently are dropped; there is no limit until setCacheSize is called.
 */
public class TileCache implements ITileCache {
	private final LinkedHashMap<Tile, byte[]> tiles = new LinkedHashMap<Tile, byte[]>(16, 0.75f, true);
	private long maxSize = Long.MAX_VALUE;
	private long size;

	@Override
	public TileWriter writeTile(final Tile tile) {
		final Tile key = new Tile(tile.tileX, tile.tileY, tile.zoomLevel);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		return new TileWriter() {
			@Override
			public Tile getTile() {
				return key;
			}

			@Override
			public OutputStream getOutputStream() {
				return out;
			}

			/**
			 * Only a tile that loaded completely is stored.
			 */
			@Override
			public void complete(boolean success) {
				if (success) {
					put(key, out.toByteArray());
				}
			}
		};
	}

	@Override
	public synchronized TileReader getTile(Tile tile) {
		final Tile key = new Tile(tile.tileX, tile.tileY, tile.zoomLevel);
		final byte[] data = tiles.get(key);
		if (data == null) {
			return null;
		}
		return new TileReader() {
			@Override
			public Tile getTile() {
				return key;
			}

			@Override
			public InputStream getInputStream() {
				return new ByteArrayInputStream(data);
			}
		};
	}

	@Override
	public synchronized void setCacheSize(long size) {
		this.maxSize = size;
		trim();
	}

	private synchronized void put(Tile key, byte[] data) {
		byte[] old = tiles.put(key, data);
		if (old != null) {
			size -= old.length;
		}
		size += data.length;
		trim();
	}

	private void trim() {
		Iterator<byte[]> it = tiles.values().iterator();
		while (size > maxSize && it.hasNext()) {
			size -= it.next().length;
			it.remove();
		}
	}
}
