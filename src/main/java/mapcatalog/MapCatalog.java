package mapcatalog;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.ConfigTable;
import app.io.CacheEntry;
import app.io.FileJob;

import java.util.Hashtable;

import mapsource.MapSource;
import mapsource.MapSourceType;

import mapindex.MapEntry;

/**
 * The maps the app can open, by key ({@link MapDescriptor2#getKey()}): the atlases found in the
 * maps folders ({@link #scan()}) and those read from a single map source such as the map that comes
 * with the build ({@link #addSource}).
 */
public class MapCatalog {
    /** Header of a map package's metadata that holds the message shown when the map is opened. */
    private static final String STARTUP_MESSAGE = "StartupMessage";

    private static MapCatalog instance;

    private final Hashtable<String, MapDescriptor2> maps = new Hashtable<String, MapDescriptor2>();

    public static synchronized MapCatalog getInstance() {
        if (instance == null) {
            instance = new MapCatalog();
        }
        return instance;
    }

    /**
     * Starts this run with an empty catalog; maps are added by {@link #scan()} and
     * {@link #addSource}.
     */
    public static synchronized void init() {
        instance = new MapCatalog();
    }

    public static synchronized void reset() {
        instance = null;
    }

    private void add(MapDescriptor2 map) {
        if (map != null && map.getKey() != null) {
            maps.put(map.getKey(), map);
        }
    }

    /**
     * Reads the atlases of the maps folders again; maps added from other sources stay listed.
     */
    public synchronized void scan() {
        MapDescriptor2[] found = OfflineMap.listMaps(1);
        if (found != null) {
            for (int i = 0; i < found.length; i++) {
                add(found[i]);
            }
        }
    }

    /**
     * Adds the atlas and the single maps that the type reads from the path. Without a type the
     * path is not a map and nothing is added.
     */
    public synchronized void addSource(String path, MapSourceType type) throws Exception {
        if (type == null) {
            return;
        }
        MapSource source = type.load(path);
        if (source == null) {
            return;
        }
        add(source.getMap());
        if (source.getTiles() != null) {
            for (MapDescriptor tile : source.getTiles()) {
                add(tile);
            }
        }
    }

    /**
     * @return the entry of the map with this key, null when the catalog does not list it
     */
    public synchronized MapEntry findEntry(String key) {
        MapDescriptor2 map = key != null ? maps.get(key) : null;
        if (map == null) {
            return null;
        }
        return new MapEntry(key, FileJob.lastModified(map.getPath()));
    }

    /**
     * The message comes from the metadata of the atlas's map package; null when the map is no atlas
     * or its package names no message.
     */
    public synchronized MapInfo getMapInfo(String key) {
        MapDescriptor2 map = key != null ? maps.get(key) : null;
        if (!(map instanceof OfflineMap)) {
            return null;
        }
        CacheEntry metadata = ((OfflineMap) map).getMapInfo();
        ConfigTable headers = metadata != null ? metadata.getHeaders() : null;
        String message = headers != null ? (String) headers.get(STARTUP_MESSAGE) : null;
        return message != null ? new MapInfo(message) : null;
    }
}
