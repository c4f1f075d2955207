package app.maps2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import app.coords.Position3i;
import app.io.FileJob;
import tiles.TileStreamSource;

public class VectorTileSource implements TileStreamSource {

	private String resourcePath;

	public VectorTileSource(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	@Override
	public boolean requestCompleted(boolean wait) {
		return true;
	}

	@Override
	public void sendRequest(Position3i pos) {
		// Only zoom levels 0 to 4 map to bundled resources; deeper requests keep the previous
		// path.
		if (pos.posZ <= 4) {
			resourcePath = "res://vec_" + pos.posZ + "_" + pos.posX + "_" + pos.posY + ".vtm";
		}
	}

	@Override
	public void close() {
	}

	@Override
	public InputStream read() {
		// Returns null when the resource cannot be read.
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(FileJob.readBytes(resourcePath));
		} catch (Exception e) {
		}
		return is;
	}
}
