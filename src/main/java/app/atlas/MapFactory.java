/*
 * Chooses the map class from a serialized config. Tables that AtlasMap.isAtlasFile accepts become
 * an AtlasMap; everything else goes to OfflineMap as the raw bytes plus the file length.
 */
package app.atlas;

import app.core.ConfigTable;
import app.maps2.MapLayerInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class MapFactory {

    public static OfflineMap createMap(byte[] config, int fileLength) throws Exception {
        ConfigTable tbl = new ConfigTable();
        InputStream input = new ByteArrayInputStream(config);
        tbl.load(input);
        if (AtlasMap.isAtlasFile(tbl)) {
            return new AtlasMap(new MapLayerInfo().readFrom(tbl));
        }
        return new OfflineMap(config, fileLength);
    }
}
