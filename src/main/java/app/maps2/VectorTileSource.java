/*
 * Serves vector tiles from local resources to an engine that expects an HTTP source. sendRequest
 * chooses the path, and read returns its bytes, also copying them to a cache stream when one is
 * set.
 */
package app.maps2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.oscim.core.Tile;
import org.oscim.tiling.source.HttpEngine;

import app.io.FileJob;

public class VectorTileSource implements HttpEngine {

	private String resourcePath;
	private OutputStream cache;

	public VectorTileSource(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	@Override
	public boolean requestCompleted(boolean wait) {
		return true;
	}

	@Override
	public void sendRequest(Tile pos) {
		if (pos.zoomLevel <= 4) {
			resourcePath = "res://vec_" + pos.zoomLevel + "_" + pos.tileX + "_" + pos.tileY + ".vtm";
		}
	}

	@Override
	public void close() {
	}

	/**
	 * The bytes of each tile read afterwards are also written to the given stream, when it is not
	 * null.
	 */
	@Override
	public void setCache(OutputStream os) {
		cache = os;
	}

	@Override
	public InputStream read() {
		// Reads the whole file at once. On any failure the error is printed and null is returned.
		InputStream is = null;
		try {
			byte[] data = FileJob.readBytes(resourcePath);
			is = new ByteArrayInputStream(data);
			if (cache != null) {
				cache.write(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
}
