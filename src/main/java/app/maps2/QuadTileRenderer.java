/*
 * Produces a tile image directly when it can. Otherwise it stitches four 256-pixel sub tiles from
 * another level of the owning atlas map into one 512-pixel image. It then passes the result
 * through the overlay manager. load sets the single image that isReady, getImage and getImageAt
 * all use, and release drops it.
 */
package app.maps2;

import app.atlas.AtlasMap;
import app.atlas.MapDescriptor;
import app.io.cipher.CipherInputStream;
import app.io.StatusHolder;

/**
 * Builds a tile from four sub tiles of the related map level.
 */
public class QuadTileRenderer extends MapTileRenderer {
	private MapDescriptor tile;
	private MapDescriptor zoomedTile;
	private javax.microedition.lcdui.Image image;
	private int tileX;
	private int tileY;
	private StatusHolder tileCache;


	public QuadTileRenderer(MapDescriptor tile, int tileX, int tileY) {
		this.tileCache = new StatusHolder();
		
		AtlasMap map = (AtlasMap) tile.getOwnerMap();

		this.tile = tile;
		// Sub tiles are read from the descriptor that the owning map returns as the one before
		// this tile.
		this.zoomedTile = map.getPreviousTile(tile);
		this.tileX = tileX;
		this.tileY = tileY;

	}


	/**
	 * Loads a single sub tile and draws it at the given position.
	 */
	private void drawSubTile(javax.microedition.lcdui.Graphics g, int posX, int posY, MapDescriptor mapTile, CipherInputStream.CipherConfig aCipherConfig, boolean noDownload, int subX, int subY) throws Exception {
		javax.microedition.lcdui.Image subTileImage = null;
		// Sub tiles skip the parent-tile fallback and post-processing. A sub tile without an image
		// throws, so a single gap fails the whole combined tile.
		TileImageLoader loader = new TileImageLoader(mapTile, subX, subY);
		loader.setUseParentTile(false);
		loader.setPostprocessEnabled(false);
		loader.load(aCipherConfig, noDownload);
		if (loader.isReady()) subTileImage = loader.getImage();
		loader.release();
		if (subTileImage == null) {
			throw new Exception("Image can not be loaded!");
		}
		g.drawImage(subTileImage, posX, posY, 20);
	}


	

	
	@Override
	public int getTileCount() {
		return 0;
	}


	@Override
	public boolean isReady() {
		return this.image != null;
	}


	@Override
	public void load(CipherInputStream.CipherConfig aCipherConfig, boolean noDownload) {
		// tileX and tileY are 1-based here, so the direct lookup uses each minus one.
		this.image = TileImageLoader.loadTile(this.tile, aCipherConfig, this.tileX - 1, this.tileY - 1);
		if (image == null) {
			// Sub tile coordinates double the position. For tileX 3 the quadrants use x 5 and 6,
			// the 1-based pair below zero-based tile 2.
			int subX = this.tileX * 2 - 1;
			int subY = this.tileY * 2 - 1;
			javax.microedition.lcdui.Image combined = javax.microedition.lcdui.Image.createImage(512, 512, false);
			javax.microedition.lcdui.Graphics g = combined.getGraphics();
			try {

				// Q1
				drawSubTile(g, 0, 0, this.zoomedTile, aCipherConfig, noDownload, subX + 0, subY + 0);
				// Q2
				drawSubTile(g, 256, 0, this.zoomedTile, aCipherConfig, noDownload, subX + 1, subY + 0);

				// Q3
				drawSubTile(g, 0, 256, this.zoomedTile, aCipherConfig, noDownload, subX + 0, subY + 1);
				// Q4
				drawSubTile(g, 256, 256, this.zoomedTile, aCipherConfig, noDownload, subX + 1, subY + 1);
			} catch(InterruptedException e) {
				// A failure leaves the image null, so isReady reports false. Errors are logged
				// only when downloads were allowed.
				if (!noDownload) {
					System.out.println(" int load ERROR " + (this.tileX - 1) + " " + (this.tileY - 1)+"  noDownload= "+noDownload
							+" -> "+e.getMessage());
				}
				combined = null;
			} catch(Exception e) {
				if (!noDownload) {
					System.out.println("load ERROR " + (this.tileX - 1) + " " + (this.tileY - 1)+"  noDownload= "+noDownload
							+" -> "+e.getMessage());
				}
				combined = null;
			}
			this.image = combined;
		}
		if (this.image != null) {
			// Both direct and stitched images get overlays at scale 1.0 with the 1-based
			// coordinates.
			this.image=OverlayManager.getInstance().render(this.tile, 1.0f, this.tileX, this.tileY, this.image);
		}
	}

	@Override
	public javax.microedition.lcdui.Image getImage() {
		return this.image;
	}

	@Override
	public javax.microedition.lcdui.Image getImageAt(int index) {
		// Every index returns the single image.
		return this.image;
	}

	@Override
	public void release() {
		if (this.image != null) {
			this.image = null;
		}

	}
}
