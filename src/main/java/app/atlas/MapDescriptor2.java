package app.atlas;

import app.core.AppLog;
import app.core.ByteData;
import app.core.ConfigTable;
import app.core.ObjectList;
import app.core2.KeyValue;
import app.core2.LoadableObject;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.io.FileJob;
import app.io.MapResourceCache;
import app.map4.MapView;
import app.maps2.MapFilter;
import app.retention.UninstallPolicy;
import rms.RecordEnumerator;
import rms.RecordStore;

import java.util.Collection;
import java.util.Vector;

/**
 * Common base of the map descriptors: a single map level ({@link MapDescriptor}, kind 1, read from a
 * "map.mf") and an atlas of levels ({@link OfflineMap}, kind 2, read from an "atlas.mf").
 * <p>
 * The kind given to the constructor is the start value of {@link #type}; maps below a "/net/" folder
 * add the net bits 4 and 8 to it (13 and 14). Further bits: 0x10 grid projection, 0x20 hidden,
 * 0x40 big scale set.
 * <p>
 * The lists of known descriptors are kept between runs in a record store per kind ({@link #saveAll},
 * {@link #loadAll}); each record is the descriptor's {@link #saveTo} table.
 */
public abstract class MapDescriptor2 extends LoadableObject {

    /** The name the map is known by; also its key (see {@link #getKey()}). */
    public String nickName;

    /** Version of the descriptor file format. */
    public int version;

    /** Version of the map content; maps of the same name in several versions are siblings. */
    public int mapVersion;

    /** Kind and flag bits, see the class comment. */
    public int type;

    /** Counts the atlases that reference this descriptor; set while the map lists are linked. */
    public int flags;

    /** Related maps linked to this one, by key and scale. */
    public Vector<MapRef> variants;

    /** The point this map was last found at by a point or track search. */
    public Coordinate point;

    /** Map type text of the descriptor; "vt" marks vector tile maps, "3d" height maps. */
    public String mapType;

    /** Record id of a descriptor read back from the record store. */
    public int archiveId;

    /** Center point of the map. */
    public Coordinate centerPoint;

    /** Area the map covers, when known. */
    public BoundingBox boundingBox;

    /** Content key of the map files (atlas "ContentId"). */
    public ByteData contentKey;

    /** License of the map files (atlas "LicenseId"). */
    public byte[] license;

    /** Encryption mode of the map files (atlas "EncryptionMode"). */
    public int minY;

    /** Id of the content key (atlas "ContentKeyId"). */
    public int minX;

    /** Number of the remote key (atlas "Remotekeynr"). */
    public int minZoom;

    /** Set on entries of the download list whose map is only partly on the device. */
    public boolean incomplete;

    /** Zoom level a map opens at when nothing else is known. */
    protected int defaultZoom;

    private boolean overlay;

    protected MapDescriptor2(int kind) {
        type = kind;
    }

    // ----------------------------------------
    //
    // Static Methods
    //
    // ----------------------------------------

    /**
     * @return the maps that the filter accepts, in their order
     */
    public static MapDescriptor2[] filter(MapDescriptor2[] maps, MapFilter filter) {
        ObjectList<MapDescriptor2> accepted = new ObjectList<MapDescriptor2>();
        for (int i = 0; i < maps.length; i++) {
            if (filter.accepts(maps[i])) {
                accepted.add(maps[i]);
            }
        }
        return toArray(accepted);
    }

    /**
     * @return the maps of first followed by those of second; a null array counts as empty
     */
    public static MapDescriptor2[] concat(MapDescriptor2[] first, MapDescriptor2[] second) {
        int firstLength = first != null ? first.length : 0;
        int secondLength = second != null ? second.length : 0;
        MapDescriptor2[] all = new MapDescriptor2[firstLength + secondLength];
        if (firstLength > 0) {
            System.arraycopy(first, 0, all, 0, firstLength);
        }
        if (secondLength > 0) {
            System.arraycopy(second, 0, all, firstLength, secondLength);
        }
        return all;
    }

    public static MapDescriptor2[] toArray(Collection<? extends MapDescriptor2> maps) {
        return maps.toArray(new MapDescriptor2[maps.size()]);
    }

    /**
     * Removes the "#n" version suffix that the names of later map versions carry, so "Name#2" gives
     * "Name". A '#' not followed by digits only is kept.
     *
     * @param trim whether surrounding blanks are removed as well
     */
    public static String stripVersion(String name, boolean trim) {
        if (name == null) {
            return null;
        }
        int pos = name.lastIndexOf('#');
        if (pos >= 0 && pos < name.length() - 1) {
            boolean digits = true;
            for (int i = pos + 1; i < name.length(); i++) {
                if (!Character.isDigit(name.charAt(i))) {
                    digits = false;
                    break;
                }
            }
            if (digits) {
                name = name.substring(0, pos);
            }
        }
        return trim ? name.trim() : name;
    }

    private static String storeName(int kind) {
        return kind == 2 ? "atlases" : "maps";
    }

    /**
     * Replaces the stored list of the given kind (1 map descriptors, 2 atlases) by the given maps.
     * A map that cannot be written is left out.
     */
    public static void saveAll(int kind, MapDescriptor2[] maps) {
        String name = storeName(kind);
        synchronized (MapDescriptor2.class) {
            try {
                RecordStore.deleteStore(name);
            } catch (IllegalStateException missingOrOpen) {
                // emptied record by record below
            }
            RecordStore store = RecordStore.open(name, true, UninstallPolicy.DEFAULT);
            try {
                RecordEnumerator old = store.enumerate(null, null, false);
                while (old.hasNextElement()) {
                    store.deleteRecord(old.nextRecordId());
                }
                for (int i = 0; i < maps.length; i++) {
                    byte[] bytes = maps[i].toBytes(false);
                    if (bytes != null) {
                        store.addRecord(bytes, 0, bytes.length);
                    }
                }
            } finally {
                store.close();
            }
        }
    }

    /**
     * Reads the list of the given kind that {@link #saveAll} stored: map descriptors for kind 1,
     * atlases for kind 2. A record that cannot be read is logged and skipped.
     */
    public static MapDescriptor2[] loadAll(int kind) {
        ObjectList<MapDescriptor2> maps = new ObjectList<MapDescriptor2>();
        synchronized (MapDescriptor2.class) {
            RecordStore store = RecordStore.open(storeName(kind), true, UninstallPolicy.DEFAULT);
            try {
                RecordEnumerator records = store.enumerate(null, null, false);
                while (records.hasNextElement()) {
                    int id = records.nextRecordId();
                    try {
                        byte[] bytes = store.getRecord(id);
                        maps.add(kind == 2
                            ? MapFactory.createMap(bytes, id)
                            : new MapDescriptor(bytes, id));
                    } catch (Exception e) {
                        AppLog.logErrorTrace("loadAll(" + kind + ") record " + id + ": " + e.getMessage(), e);
                    }
                }
            } finally {
                store.close();
            }
        }
        return toArray(maps);
    }

    // ----------------------------------------
    //
    // Instance Methods
    //
    // ----------------------------------------

    /**
     * @return the descriptor of the map level in use
     */
    public abstract MapDescriptor getMapFile();

    /**
     * @return the path of the descriptor file
     */
    public abstract String getPath();

    public abstract Object getRawData();

    public abstract boolean contains2(Coordinate point);

    public abstract Coordinate gridToLocation(int x, int y);

    public abstract int[] locationToGrid(Coordinate location);

    /**
     * Checks whether the map can be opened.
     *
     * @param missing receives the text of what is missing, may be null
     * @return 0 when the map can be opened, otherwise an error code
     */
    public abstract int appendTo(StringBuffer missing);

    @Override
    public String getKey() {
        return nickName;
    }

    /**
     * @param withoutVersion whether the "#n" version suffix is left out
     */
    public String getDisplayName(boolean withoutVersion) {
        return withoutVersion ? stripVersion(nickName, true) : nickName;
    }

    /**
     * Text that describes the map in lists; a plain descriptor shows its name without version.
     */
    public String getAlternateName(boolean shorten) {
        return getDisplayName(true);
    }

    public String getSubtitle() {
        return nickName;
    }

    /**
     * The descriptor file path with the "#n" version suffixes of its folders removed. A descriptor
     * without a separate tile folder gives the same path for both views.
     */
    public String getUnversionedPath(boolean tiles) {
        String path = getPath();
        String localized = MapResourceCache.removeVersionSuffix(path);
        return localized != null ? localized : path;
    }

    /**
     * Identifies the map independent of the storage it is on: the descriptor path below its "maps"
     * folder, or the nickname when there is no path.
     */
    public String getRelativePath() {
        String path = getPath();
        if (path == null) {
            return nickName;
        }
        int pos = path.lastIndexOf("/maps/");
        return pos >= 0 ? path.substring(pos + "/maps/".length()) : path;
    }

    public boolean exists() {
        String path = getPath();
        return path != null && FileJob.existsSimple(path);
    }

    /**
     * Number of pre-scaling levels; a single descriptor has none.
     */
    public int getLevels() {
        return 0;
    }

    /**
     * Index of the level in use; a single descriptor is its only level.
     */
    public int getLevelIndex() {
        return 0;
    }

    public MapView.MapType getMapType() {
        return isVectorTileMap() ? MapView.MapType.MAP_TYPE_VT : MapView.MapType.MAP_TYPE_2D;
    }

    /**
     * Whether a newer version of the map is known; a single descriptor knows no other versions.
     */
    public boolean hasNewerVersion() {
        return false;
    }

    /** Vector tile map. */
    public boolean isVectorTileMap() {
        return mapType != null && mapType.toLowerCase().contains("vt");
    }

    /** Map with vector data, which the vector renderer draws and searches. */
    public boolean isSearchable() {
        return isVectorTileMap();
    }

    /** Height (3D) map. */
    public boolean isDownloadable() {
        return mapType != null && mapType.toLowerCase().contains("3d");
    }

    /** Online (net) map whose tiles are cached on the device. */
    public boolean isCached() {
        return (type & 8) != 0;
    }

    /** Whether the map is shown as an overlay. */
    public boolean isEnabled() {
        return overlay;
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    /**
     * Copies the descriptor values of the source. Links made at run time (variants, flags, point)
     * are not copied.
     */
    public void copyFrom(MapDescriptor2 source) {
        copyMapPath(source);
        nickName = source.nickName;
        version = source.version;
        mapVersion = source.mapVersion;
        type = source.type;
        mapType = source.mapType;
        archiveId = source.archiveId;
        centerPoint = source.centerPoint;
        boundingBox = source.boundingBox;
        contentKey = source.contentKey;
        license = source.license;
        minY = source.minY;
        minX = source.minX;
        minZoom = source.minZoom;
        incomplete = source.incomplete;
        defaultZoom = source.defaultZoom;
        overlay = source.overlay;
    }

    /**
     * Reads the values that {@link #saveTo} writes. A missing "Version" keeps the version set so
     * far; the stored "Type" bits are added to the kind.
     * <p>
     * Like the map path, the nickname is only taken when none is set yet, so reloading a descriptor
     * keeps a qualified name. Without a "MapNickName" entry it is the name of the folder that holds
     * the descriptor file (the folder that the atlas entries "mapName0", ... name).
     */
    @Override
    protected void loadFrom(boolean reuse, ConfigTable tbl, String source) throws Exception {
        super.loadFrom(reuse, tbl, source);
        if (nickName == null || nickName.length() == 0) {
            String name = (String) tbl.get("MapNickName");
            if (name == null || name.length() == 0) {
                name = source != null ? FileJob.fileName(FileJob.parentPath(source)) : "";
            }
            nickName = name;
        }
        version = tbl.getInt("Version", version);
        type |= tbl.getInt("Type");
        String typeText = (String) tbl.get("MapType");
        if (typeText != null) {
            mapType = typeText;
        }
    }

    @Override
    public ConfigTable saveTo(ConfigTable tbl, boolean disableWrapping) {
        ConfigTable _super = super.saveTo(tbl, disableWrapping);
        return KeyValue.addAttributes(
            _super,
            new KeyValue[] {
                new KeyValue("MapNickName", nickName),
                new KeyValue("Version", version),
                new KeyValue("Type", type),
                new KeyValue("MapType", mapType)
            });
    }
}
