package app.atlas;

import app.geo.OsmProjection;
import app.geo.ReferenceSection;
import app.geo2.Coordinate;
import app.maps2.OsmTileSource;

/**
 * Builds the descriptor of one zoom level of a tiled (OSM scheme) map, as {@link AtlasMap} needs for
 * each level of an atlas that is not read from a "map.mf".
 */
public final class MapDescriptorFactory {

    private MapDescriptorFactory() {
    }

    /**
     * The level has 2^zoom tiles in each direction. The three corners (top left, top right, bottom
     * right) become the reference section at the pixel corners of the level.
     *
     * @param path           the map file (pk2/mbtiles) or folder the tiles are read from
     * @param url            URL template of the tiles
     * @param tileWidth      tile width in pixels
     * @param tileHeight     tile height in pixels
     * @param zoom           OSM zoom level
     * @param hd             high-resolution tiles: the projection works with double scale
     * @param name           nickname and map name of the level
     * @param encryptionMode how the tile data is stored (see MapDescriptor.createLayer)
     */
    public static MapDescriptor create(String path, String url, int tileWidth, int tileHeight,
        Coordinate topLeft, Coordinate topRight, Coordinate bottomRight, int zoom, boolean hd, String name,
        int encryptionMode) {
        MapDescriptor desc = new MapDescriptor();
        desc.nickName = name;
        desc.setMapPath(path);

        int tiles = 1 << zoom;
        desc.width = tiles * tileWidth;
        desc.height = tiles * tileHeight;
        desc.refSections = new ReferenceSection[] {
            new ReferenceSection(
                new int[] { 0, desc.width, desc.width },
                new int[] { 0, 0, desc.height },
                new Coordinate[] { topLeft, topRight, bottomRight })
        };

        MapDescriptor.MapData data = new MapDescriptor.MapData();
        data.mapName = name;
        data.mapSubPath = "";
        data.tiledColumns = tiles;
        data.tiledRows = tiles;
        data.tiledWidth = tileWidth;
        data.tiledHeight = tileHeight;
        data.encryptionMode = encryptionMode;
        data.projection = new OsmProjection(zoom, desc.refSections, hd);
        data.tileSource = new OsmTileSource(desc, url, zoom);
        desc.data2 = data;
        return desc;
    }
}
