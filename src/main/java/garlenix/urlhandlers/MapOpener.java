/*
 * Opens an offline map atlas, either straight from its file name after a download or from an
 * archive folder that holds an atlas manifest. openMapFromFolder reads "atlas.mf" inside the
 * archive, takes its MapRelatedName entry, passes that name to a running MapServer and then hands
 * it to openDownloadedMap. openDownloadedMap looks the descriptor up by file name and either
 * reloads tiles or closes the current map and opens the descriptor. A ticker is shown while this
 * runs and is cleared in a finally block.
 */
package garlenix.urlhandlers;

import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.ConfigTable;
import app.io.EntryInputStream;
import app.io.FileJob;
import app.pack.PackLocator;
import app.pack.PkFileReader;
import app.server.MapServer;
import app.ui3.AppController;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import app.map4.MapView;

public final class MapOpener {

    public static void openDownloadedMap(String title, String atlasName) {
        try {
            // With a null title the ticker text is built from the openMaps string and the quoted
            // atlas name, e.g. atlas "alps" gives openMaps + " 'alps'".
            AppController.setTicker(true, title == null ? StringTable.openMaps + " '" + atlasName + "'" : title);
            MapDescriptor2 map = OfflineMap.findMapByFileName(atlasName);
            if (map != null) {
                // For an enabled descriptor only the tiles are reloaded; otherwise the current map
                // is closed before the descriptor is opened with the map type it carries itself.
                if (map.isEnabled()) {
                    AppContext.getApplication().getMapController().reloadTiles();
                } else {
                    AppContext.getApplication().getMapController().closeMap();
                    AppContext.getApplication().openMap(map, null, MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
                }
            }
        } catch (Exception e) {
            AppLog.logErrorTrace("Open downloaded map failed " + e.getMessage(), e);
        } finally {
            // Runs after success, after an unknown atlas name (null descriptor) and after a logged
            // exception alike, so the ticker never stays on.
            AppController.setTicker(false, "");
        }
    }

    public static void openMapFromFolder(String archivePath) {
        try {
            if (FileJob.isExisting(archivePath)) {
                String atlasRelatedName = null;
                // The manifest is looked up at archivePath + "/atlas.mf"; a null stream means no
                // manifest, and then neither the server nor the map is touched.
                EntryInputStream s = PkFileReader.openFile(new PackLocator(archivePath + "/atlas.mf"), false, null);
                if (s != null) {
                    try {
                        // An exhausted stream leaves atlasRelatedName null, so the server is still
                        // told null below but no map is opened.
                        if (!s.isExhausted()) {
                            ConfigTable config = new ConfigTable();
                            config.load(s);
                            atlasRelatedName = (String) config.get("MapRelatedName");
                        }
                    } finally {
                        // Closed in finally so the stream is released even when loading the config
                        // throws.
                        s.close();
                    }
                    // The server's atlas name is set before the map opens and is set even when the
                    // manifest gave no name.
                    if (MapServer.isRunning()) {
                        MapServer.current.setAtlasName(atlasRelatedName);
                    }
                    if (atlasRelatedName != null) {
                        openDownloadedMap(null, atlasRelatedName);
                    }
                }
            }
        } catch (Exception e) {
            // Failures here are only printed, unlike openDownloadedMap, which logs through AppLog.
            e.printStackTrace();
        }
    }

}
