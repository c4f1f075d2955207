/*
 * Builds a zoom-level pyramid from a MapLayerInfo that comes from a config file (readAtlas,
 * fromPath), a local pack database (open) or an already parsed table. populate creates one
 * descriptor per zoom, from the highest level down, and wraps each in a MapMarker. For a rotatable
 * scale mode it keeps one extra top level aside as rootTile. zoomFor converts an index back to a
 * zoom by subtracting it from the maximum, and getPreviousTile steps to index-1, reaching rootTile
 * above index 0. saveTo tags the saved table so that isAtlasFile recognises it on reload.
 */
package app.atlas;

import app.db3.SqliteConnectionFactory;
import app.core.ConfigTable;
import app.core.TextUtils2;
import app.core.UrlTemplate;
import app.geo2.Coordinate;
import app.io.FileJob;
import app.maps2.MapLayerInfo;
import app.maps2.MapMarker;
import app.maps2.ScaleMode;
import app.mbtiles.LocalPackFormat;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class AtlasMap extends OfflineMap {

    private final MapLayerInfo atlas;
    private MapDescriptor rootTile;
    private UrlTemplate urlBuilder;

    public AtlasMap(MapLayerInfo aAtlas) {
        atlas = aAtlas;
        // populate must run first, because descriptorSize counts the levels it adds. Starting at
        // half of that picks a middle level; for example, 9 levels give index 4.
        populate(aAtlas, this);
        defaultZoom = 14;
        currentMapIdx = this.descriptorSize() / 2;
    }

    static public AtlasMap fromPath(String path) {
        return new AtlasMap(readAtlas(path));
    }

    private static void populate(MapLayerInfo a0, AtlasMap map) {
        int TILESIZE = a0.getTileSize();
        // These three fixed corners span nearly the whole globe and are shared by every level.
        Coordinate cc1 = new Coordinate(85.0, -179.999, 0);
        Coordinate cc2 = new Coordinate(85.0, 179.999, 0);
        Coordinate cc3 = new Coordinate(-85.0, 179.999, 0);
        map.archiveId = 1;
        map.mapName = a0.getName();
        map.nickName = a0.getDisplayName();
        map.relatedName = a0.getRelatedName();
        map.setDescription(a0.getDescription());
        map.is3dAllowed = true;
        map.version = 8;
        map.boundingBox = a0.getBoundingBox();
        map.setOverlay(a0.isOverlay());

        // Type 0 becomes blend 5; any other type is passed through unchanged.
        int blend = a0.getType() == 0 ? 5 : a0.getType();
        map.centerPoint = a0.getCenterPoint();
        String path = resolvePath(a0.getFile());
        int min = a0.getMinZoom();
        int minV = a0.getMinZoomVirtual();
        int max = a0.getMaxZoom();
        // a rotatable scale mode gets one extra level above the maximum zoom, kept as the root tile
        boolean rootLevel = a0.getVirtualHd().isRotatable();
        // For example, with min 10, max 18 and a rotatable mode, the loop runs from 19 down to 10.
        // Level 19 becomes rootTile and levels 18 to 10 become nine markers.
        int xmax = rootLevel ? max + 1 : max;
        for (int i = xmax; i >= min; i--) {
            String name = a0.getDisplayName() + i;
            MapDescriptor desc =
                MapDescriptorFactory.create(path, a0.getUrl(), TILESIZE, TILESIZE, cc1, cc2, cc3, i, a0.isHd(), name,
                    blend);
            // Levels at or above the virtual minimum zoom are flagged virtual.
            desc.data2.isVirtual = i >= minV;
            desc.data2.encryptionMode = a0.getEncryptionMode();
            desc.updateScale();
            desc.setOwner(map);
            if (rootLevel) {
                map.rootTile = desc;
                // Cleared after the first pass, so only the highest level goes to rootTile.
                rootLevel = false;
            } else {
                MapMarker mk = new MapMarker(map, "Zoom " + i, desc.nickName);
                mk.setLayer(desc);
                map.addDescriptor(mk);
            }
        }
        map.renumberDescriptors();
        map.loadSettings();
    }

    public static boolean isAtlasFile(ConfigTable map) {
        // Only the exact value "MapAtlasOpen" matches. Calling equals on the literal makes a
        // missing value give false instead of throwing.
        String atlasType = map.getString("MapAtlasType");
        if ("MapAtlasOpen".equals(atlasType)) {
            return true;
        }
        return false;
    }


    /**
     * Pack files ending in .pk2, .pk or .mbtiles (case-insensitive, e.g. "World.MBTILES") are kept
     * as is. Any other path is replaced by its parent directory, and null passes through.
     */
    private static String resolvePath(String replace) {
        if (replace != null) {
            String l = replace.toLowerCase();
            if (l.endsWith(".pk2") || l.endsWith(".pk") || l.endsWith(".mbtiles")) {
                return replace;
            } else {
                return FileJob.parentPath(replace);
            }
        }
        return replace;
    }


    /**
     * Compares by identity, not equals, and returns -1 when the descriptor is not in this map.
     */
    private int indexOfTile(MapDescriptor t) {
        for (int i = 0, a = descriptorCount(); i < a; i++)
            if (getDescriptor(i) == t) {
                return i;
            }
        return -1;
    }

    public static MapLayerInfo readAtlas(final String path) {
        final MapLayerInfo atlas = new MapLayerInfo();
        // The anonymous job loads the stream into the same final atlas object that is returned
        // after execute.
        new FileJob(path, 1) {
            @Override
            protected void processStreams(InputStream inputStream, OutputStream outputStream, Object param) {
                atlas.load(inputStream, path);
            }
        }.execute();
        return atlas;
    }

    public static AtlasMap open(String path) {
        LocalPackFormat aa = null;
        // The return value, including the AtlasMap construction, is evaluated while the pack is
        // still open. finally then closes it whether reading succeeded or threw, and exceptions
        // still propagate to the caller.
        try {
            aa = new LocalPackFormat(SqliteConnectionFactory.instance, path);
            ConfigTable map = aa.toTileJson();
            MapLayerInfo info = new MapLayerInfo().readFrom(map);
            return new AtlasMap(info);
        } finally {
            if (aa != null) {
                aa.close();
            }
        }
    }

    @Override
    public int getBigScaleDefault() {
        return atlas.getDefaultPreScale();
    }

    public Integer getTileIndex(int index) {
        if (atlas != null) {
            return atlas.getAlphaBlend(index);
        }
        return null;
    }

    /**
     * Not-found falls back to minimalZoom. Otherwise, for example, max 18 and
     * index 3 give zoom 15.
     */
    public int zoomFor(double hpp, int minimalZoom) {
        int atlasIndex = nearestDescriptor(hpp);
        if (atlasIndex >= 0) {
            int mx = getAtlas().getMaxZoom();
            return mx - atlasIndex;
        }
        return minimalZoom;
    }

    @Override
    public String getPath() {
        return atlas != null ? atlas.getFile() : null;
    }

    /**
     * An unknown descriptor gives null. Index 0, the highest listed level, gives rootTile, which
     * stays null unless the scale mode is rotatable.
     */
    public MapDescriptor getPreviousTile(MapDescriptor desc) {
        int index = indexOfTile(desc);
        if (index >= 0) {
            if (index > 0) {
                index--;
                return getDescriptor(index);
            } else {
                return rootTile;
            }
        }
        return null;
    }

    public MapLayerInfo getAtlas() {
        return atlas;
    }

    @Override
    public String getUnversionedPath(boolean local) {
        return atlas != null ? atlas.getFile() : null;
    }

    @Override
    public boolean isSearchable() {
        return atlas != null && atlas.isVector();
    }

    @Override
    public ScaleMode getMapLevelType() {
        return atlas.getVirtualHd();
    }

    @Override
    public String appendOnlineKey(String online361, int zoom, int x, int y) {
        String key = getOnlineKey();
        if (key != null && key.length() > 2) {
            String ktpl = atlas.getKeyTpl();
            if (TextUtils2.isNullOrEmpty(ktpl)) {
                return online361 + "?" + key;
            } else {
                if (urlBuilder == null) {
                    // Built once from the first template seen and reused for later calls.
                    urlBuilder = new UrlTemplate(ktpl);
                }
                if (ktpl.startsWith("http")) {
                    return urlBuilder.formatWith(x, y, zoom, key);
                } else {

                    return online361 + urlBuilder.formatWith(x, y, zoom, key);
                }
            }
        }
        return online361;
    }

    @Override
    protected void attachDescriptors(Hashtable aDestination) {

    }

    @Override
    public ConfigTable saveTo(ConfigTable to, boolean rt) {
        // The type marker is set after atlas.saveTo, so it overrides any MapAtlasType that call
        // may have written.
        ConfigTable map = super.saveTo(to, rt);
        if (atlas != null) {
            atlas.saveTo(map);
        }
        map.setValue("MapAtlasType", "MapAtlasOpen");
        return map;
    }
}
