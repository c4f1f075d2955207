/*
 * Abstract tile loader. create picks the implementation for a map descriptor; callers then load
 * with cipher settings, check isReady, read the images and release them.
 */
package app.maps2;

import app.atlas.MapDescriptor;
import app.io.cipher.CipherInputStream;

public abstract class MapTileRenderer {

	/**
	 * The checks run in order, so the hidden flag wins over the map level type. A descriptor
	 * without an owner map, or with another level type, gets a TileImageLoader.
	 */
	public static MapTileRenderer create(MapDescriptor tile, int tileX, int tileY) {
		if (tile.isHiddenFlag()) {
			return new MapboxTileLoader(tile, tileX, tileY);
		}

		if (tile.getOwnerMap() != null && tile.getOwnerMap().getMapLevelType() == ScaleMode.ENABLED) {
			return new QuadTileRenderer(tile, tileX, tileY);
		}

		if (tile.getOwnerMap() != null && tile.getOwnerMap().getMapLevelType() == ScaleMode.SCALE) {
			return new ScaledTileLoader(tile, tileX, tileY);
		}

		return new TileImageLoader(tile, tileX, tileY);
	}

	public abstract int getTileCount();

	public abstract boolean isReady();

	public void setNoDownload(boolean noDownload) {
	}

	public abstract void load(CipherInputStream.CipherConfig config, boolean backgroundTask);

	public abstract javax.microedition.lcdui.Image getImage();

	public abstract javax.microedition.lcdui.Image getImageAt(int index);

	public abstract void release();

}
