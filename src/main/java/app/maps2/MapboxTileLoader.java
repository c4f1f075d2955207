/*
 * Produces a tile image by rendering vector data with the renderer from RendererRegistry instead
 * of reading a stored tile. The vector layer comes from the atlas of the descriptor's owning
 * AtlasMap. load renders synchronously, and the image is held until release.
 */
package app.maps2;

import app.atlas.AtlasMap;
import app.atlas.MapDescriptor;
import app.core.AppLog;
import app.geo3.RendererRegistry;
import app.geo3.TileRenderer;
import app.geo3.TileSource;
import app.io.cipher.CipherInputStream;
import javax.microedition.lcdui.Image;

public class MapboxTileLoader extends MapTileRenderer {

    private Image image;
    private final MapDescriptor layer;
    TileRenderer imageFactory = RendererRegistry.getRenderer();
    private final int level;
    private final int col;
    private final int row;

    public MapboxTileLoader(MapDescriptor layer, int i, int j) {
        this.layer = layer;
        // The cast requires the layer's tile source to be an OsmTileSource; its zoom becomes the
        // render level.
        this.level = ((OsmTileSource) layer.getMapData().tileSource).getZoom();
        // Incoming indices are shifted down by one before rendering, so (1,1) renders tile (0,0).
        col = i - 1;
        row = j - 1;
    }

    private TileSource fetchData() {
        MapLayerInfo l = findOpenLayer(layer);

        if(l == null) {
            AppLog.logErrorLine("No open layer for mapbox loader, must not happen! " + layer);
            return null;
        }

        return l.getVectorLayer();
    }

    /**
     * Returns null unless the descriptor's owner map is an AtlasMap.
     */
    private static MapLayerInfo findOpenLayer(MapDescriptor map) {

        if (map != null) {
            if (map.getOwnerMap() != null && map.getOwnerMap() instanceof AtlasMap) {
                AtlasMap m2 = (AtlasMap) map.getOwnerMap();
                return m2.getAtlas();
            }
        }
        return null;
    }

    @Override
    public int getTileCount() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return image != null;
    }

    @Override
    public void load(CipherInputStream.CipherConfig key, boolean lowRes) {
        image = imageFactory.render(fetchData(), col, row, level);

    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public Image getImageAt(int subSampling) {
        return image;
    }

    @Override
    public void release() {
        if (image != null) {
            image = null;
        }
    }

}
