/*
 * Wraps a TileImageLoader and returns its images at twice their width and height. Postprocessing
 * is disabled in the wrapped loader and applied afterwards to the scaled image, so overlays are
 * drawn at the doubled size. All other calls pass straight through.
 */
package app.maps2;

import app.atlas.MapDescriptor;
import app.io.cipher.CipherInputStream;
import javax.microedition.lcdui.Image;

public class ScaledTileLoader extends MapTileRenderer {

    private TileImageLoader loader;
    private MapDescriptor mapLayer;
    private int col;
    private int row;

    public ScaledTileLoader(MapDescriptor layer, int i, int j) {
        this.mapLayer = layer;
        this.col = i;
        this.row = j;
        loader = createLoader(layer, i, j);
        loader.setPostprocessEnabled(false);
    }

    private Image scaleImage(Image img) {
        if(img == null) {
            return null;
        }
        return loader.postProcess(img.createScaledImage(img.getWidth()*2, img.getHeight()*2));
    }

    @Override
    public int getTileCount() {
        return loader.getTileCount();
    }

    @Override
    public boolean isReady() {
        return loader.isReady();
    }

    @Override
    public void load(CipherInputStream.CipherConfig key, boolean lowRes) {
        loader.load(key, lowRes);
    }

    @Override
    public Image getImage() {
        return scaleImage(loader.getImage());
    }

    @Override
    public Image getImageAt(int subsamplingFactor) {
        return scaleImage(loader.getImageAt(subsamplingFactor));
    }

    @Override
    public void release() {
        loader.release();
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own fields are
     * initialised.
     */
    TileImageLoader createLoader(MapDescriptor layer, int i, int j) {
        return new TileImageLoader(layer, i, j);
    }

}
