/*
 * Holds the metadata of one offline map or atlas: its list of per-level MapMarker entries, the
 * index of the level in use, and per-map settings kept as a StringMap under the map's display
 * name. The static catalog methods build map lists in a fixed order. loadMaps loads the atlas
 * definitions and attaches the single-map descriptors they name. The aliases are then expanded
 * into extra maps, and the list is filtered by the flag bits. listMapsSorted groups same-named
 * maps into sibling sets and keeps one preferred version per set. loadFrom and saveTo read and
 * write the same section keys, so a saved map can be loaded back.
 */
package app.atlas;

import app.core.AppLog;
import app.core.ByteData;
import app.core.CollectionUtils;
import app.core.Converter;
import app.core.ConfigTable;
import app.core.ExecutorId;
import app.core.MathUtil;
import app.core.ObjectList;
import app.core.PairConsumer;
import app.core.StringMap;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.core.ValueChecks;

import app.core2.FilePath;
import app.core2.KeyValue;
import app.core2.LoadableObject;
import app.core2.StorageDirs;
import app.core2.AppRoot;

import app.io.CacheEntry;
import app.io.FileJob;
import app.io.FileList;
import app.io.MapResourceCache;
import app.io.PackLoader;

import app.maps2.MapDescriptors;
import app.maps2.MapDownloadTask;
import app.maps2.MapFilter;
import app.maps2.MapMarker;
import app.maps2.ScaleMode;

import app.geo2.Coordinate;

import app.geo3.GeoMath;

import app.map4.MapView;

import app.ui3.AppActions;

import app.bootstrap.AppBootstrap;

import settings.AppSettings;

import fendelor.apps.common.AppContext;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import shared.onyx.lang.StringTable;

/**
 * Diese Klasse haelt die MetaDaten einer Karte bzw. eines Atlas.
 * <p/>
 * Des weiteren werden hier auch verschiedene Karten und ihre Alternativen zum einfacheren Handhaben verwaltet.
 */
public class OfflineMap extends MapDescriptor2 {

    /**
     * Display label that normalizeRegion returns in place of the region code "eu".
     */
    private static final String WORLDWIDE_NAME = StringTable.worldwide;

    /**
     * Schaltet 3D fuer alle Karten frei
     */
    @SuppressWarnings("UnusedDeclaration")
    public static boolean allowAllMaps = false;

    private boolean demoDisabled;
    private boolean overviewBlocked;
    public boolean is3dAllowed;
    public boolean flagO;
    private String mapDescription;
    /**
     * Position in descriptors of the level that getMapFile, getRawData, gridToLocation,
     * locationToGrid and appendTo use. moveIndex, setCurrentIndex and selectIndexForPoint change
     * it.
     */
    protected int currentMapIdx;
    public int mapSizeMB;
    /**
     * Alias entries read from the alias0, alias1, ... keys. Stays null when there are none, and
     * buildAliasMaps then returns null.
     */
    private ObjectList<AtlasInfo> aliases;
    /**
     * Maps grouped with this one by display name, including this map itself. Version selection,
     * hasNewerVersion and getVersion read this list, and orderMaps empties it for non-cached maps.
     */
    private ObjectList<OfflineMap> siblings;


    public String productId;
    public String mapName;
    public String relatedName;
    /**
     * One marker per map level, in the order of the mapType/mapName keys. Each marker's layer is
     * the MapDescriptor used for that level.
     */
    private Vector<MapMarker> descriptors;
    /**
     * Per-map options such as MapBigScale, MapCurUseVersion and OnlineKey. loadSettings replaces
     * it at the end of loadFrom, and persistSettings writes it back.
     */
    public StringMap settings;

    /**
     * Init. the structures! Use loadFrom() when needed.
     */
    protected OfflineMap() {
        // Only the descriptor list and settings are set up here, so a caller must fill the rest,
        // for example through copyFrom as buildAliasMaps does.
        super(2);
        descriptors = new Vector<MapMarker>();
        settings = new StringMap();
    }

    /**
     * Loads the map-info from the given file
     *
     * @param xmlFileName Datei mit den Karteninformationen
     */
    public OfflineMap(String xmlFileName) throws Exception {
        // A path containing "/net/" selects the other base-class mode value; any other path uses
        // the same value as the other constructors.
        super(xmlFileName.indexOf("/net/") == -1 ? 2 : 14);
        descriptors = new Vector<MapMarker>();
        settings = new StringMap();
        // The map path is set after loading, so it takes precedence over any path that loading may
        // have set.
        loadFromString(true, xmlFileName);
        setMapPath(xmlFileName);
    }

    /**
     * Creates a new Atlas description
     *
     * @param mapBytes Inhalt der Atlas-Definition
     */
    public OfflineMap(byte[] mapBytes, int from) throws Exception {
        super(2);
        descriptors = new Vector<MapMarker>();
        settings = new StringMap();
        // The archive id is assigned after loading, so it overrides whatever loadBytes may have
        // set.
        this.loadBytes(false, mapBytes, "");
        this.archiveId = from;
    }

    /**
     * Loads from a config section that is already parsed and sets no path or archive id.
     */
    public OfflineMap(ConfigTable config) throws Exception {
        super(2);
        descriptors = new Vector<MapMarker>();
        settings = new StringMap();
        loadFrom(false, config, "");
    }

    /**
     * Searches the atlas list for a map that has descriptors. The first one whose current map file
     * is in packed format is returned at once. If none is packed, the last map with descriptors is
     * returned, and null if there is none or the listing fails.
     */
    public static OfflineMap findHeightMap() {
        OfflineMap map = null;
        try {
            // Flag value 131 sets bits 0x80, 0x02 and 0x01. In loadMaps this means atlas entries
            // restricted to downloadable ones, without the detailed reload of bit 4.
            MapDescriptor2[] files = listMaps(131);
            if (files != null && files.length > 0) {
                for (int i = 0, l = files.length; i < l; i++) {
                    MapDescriptor2 file = files[i];
                    if (file instanceof OfflineMap) {
                        OfflineMap candidate = (OfflineMap) file;
                        if (candidate.descriptorSize() > 0) {
                            // Fallback ist die letzte Karte mit Descriptoren
                            map = candidate;
                            MapDescriptor mapFile = file.getMapFile();
                            if (mapFile != null && mapFile.isPackedFormat()) {
                                return (OfflineMap) file;
                            }
                        }
                    }
                }
            }
        } catch (Exception clue) {
            AppLog.logErrorTrace("getHeightMap()", clue);
        }
        return map;
    }

    /**
     * Liefert zur einer Karte die maximale version, eigentlich nicht eindeutig
     *
     * @return Jeweils hoechste Versionsnummer, oder 0 wenn keine Version vorhanden ist.
     */
    private int maxSiblingVersion() {
        // Returns the highest mapVersion among the siblings. The result is 0 when there are no
        // siblings, and for versions 1, 3 and 2 it is 3.
        int maxVersion = 0;
        if (this.siblings != null) {
            for (OfflineMap file : siblings) {
                int thisVersion = file.mapVersion;
                if (thisVersion > maxVersion) {
                    maxVersion = thisVersion;
                }
            }
        }
        return maxVersion;
    }

    /**
     * Liefert die Karte zu angebenem Bild, nur auf Einzel-Karten
     *
     * @param overviewImage Bild der gesuchten Karte
     * @return bestimmte Karte oder null, falls nicht zum Bild passt :(
     */
    public static OfflineMap findMapByData(byte[] overviewImage) {
        // Returns the first atlas map whose first descriptor image starts with the given bytes.
        // Only the first overviewImage.length bytes are compared, so a prefix is enough to match.
        if (overviewImage == null) {
            return null;
        }
        // Flag 1 lists atlas entries without the detailed reload.
        MapDescriptor2[] mapFiles = listMaps(1);
        for (int i = 0; i < mapFiles.length; i++) {
            MapDescriptor2 file = mapFiles[i];
            if (file instanceof OfflineMap) {
                OfflineMap map = (OfflineMap) file;
                if (map.descriptorSize() > 0) {
                    MapDescriptor desc = map.getDescriptor(0);
                    if ((desc != null) && (desc.getImage() != null)) {
                        byte[] aImage = overviewImage;
                        byte[] bImage = desc.getImage().data;
                        if (TextUtils2.regionMatches(aImage, 0, bImage, 0, aImage.length)) {
                            return map;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Liefert eine Karte zu Gegebenem (ggf. sogar relativem) Kartennamen!
     *
     * @param namePath Name oder gesammter Pfad nach @name
     * @return Karten Element oder null
     */
    @SuppressWarnings("UnusedDeclaration")
    public static MapDescriptor2 findMapByFileName(String namePath) {
        if (namePath == null) {
            return null;
        }
        // Only the part after the last slash is used, so "dir/sub/alps.map" is searched as
        // "alps.map".
        int pos = namePath.lastIndexOf('/');
        if (pos != -1) {
            namePath = namePath.substring(pos + 1);
        }
        MapDescriptor2[] mapFiles = listMaps(5);
        for (MapDescriptor2 file : mapFiles) {
            if (file instanceof OfflineMap) {
                OfflineMap map = (OfflineMap) file;
                // The first map matches if its path contains the name, or if its nick name or map
                // name equals the name ignoring case.
                if (map.getPath().contains(namePath)
                        || namePath.equalsIgnoreCase(map.nickName)
                        || namePath.equalsIgnoreCase(map.mapName)) {
                    return map;
                }
            }
        }
        return null;
    }

    /**
     * Finds a map by exact relative path. OfflineMap paths carry a leading "@", so the identifier
     * must include it.
     */
    public static MapDescriptor2 findMapByIdentifier(String ident) {
        if (ident == null) {
            return null;
        }
        MapDescriptor2[] mapFiles = listMaps(1);
        for (int i = 0, l = mapFiles.length; i < l; i++) {
            if (ident.equals(mapFiles[i].getRelativePath())) {
                return mapFiles[i];
            }
        }
        return null;
    }

    /**
     * Matches against nickName exactly. Alias maps carry the "name#version" nick names from
     * makeAliasName, so those are found too.
     */
    public static MapDescriptor2 findMapByNameOrAlias(String nameOrAlias) {
        if (nameOrAlias == null) {
            return null;
        }
        return findMapByExactName(listMaps(1), nameOrAlias);
    }

    /**
     * Same as listMapsSorted without a message buffer. The flag bits are those interpreted by
     * loadMaps.
     */
    public static MapDescriptor2[] listMaps(int flags) {
        return listMapsSorted(flags, null);
    }

    /**
     * Loads the maps, moves one named entry, then groups the result by display name through
     * orderMaps.
     */
    public static MapDescriptor2[] listMapsSorted(int flags, StringBuffer msg) {
        MapDescriptor2[] maps = loadMaps(flags, msg);
        // With at least three maps, one pair of entries is swapped. at starts at 2 and becomes the
        // index after the first named map. insertAt starts at the last index and becomes the index
        // of the second named map. The scan skips the last element.
        if (maps.length >= 3) {
            int at = 2;
            int insertAt = maps.length - 1;
            for (int i = 0, l = maps.length - 1; i < l; i++) {
                // Example: with five maps, the first name at index 0 and the second at index 3
                // give at 1 and insertAt 3. The second named map then moves to index 1. If neither
                // name occurs, index 2 is swapped with the last index.
                if (maps[i].nickName.equals("\u00d6sterreich")) {
                    at = i + 1;
                }
                if (maps[i].nickName.equals("Kompass Wanderkarte")) {
                    insertAt = i;
                }
            }
            MapDescriptor2 temp = maps[at];
            maps[at] = maps[insertAt];
            maps[insertAt] = temp;
        }
        // Grouping happens after the swap, so the swapped order is the input order for orderMaps.
        return orderMaps(maps);
    }

    /**
     * Builds the list of "maps/" directories to scan. When both the app name and the internal path
     * are known, only those two are used. Otherwise every non-null app or internal path from
     * StorageDirs.listMaps is used, each given a trailing slash.
     */
    private static String[] collectMapDirectories() {
        ObjectList<String> dirs = new ObjectList<String>();
        String appPath = StorageDirs.getInstance().getAppName();
        String internPath = StorageDirs.getInstance().getInternPath(true);
        if (appPath != null && internPath != null) {
            return new String[]{
                    appPath + "maps/",
                    internPath + "maps/"};
        }
        FilePath[] atlasPaths = StorageDirs.listMaps(true);
        for (int i = 0; i < atlasPaths.length; i++) {
            if (atlasPaths[i].appPath != null) {
                dirs.add(TextUtils2.withTrailingSlash(atlasPaths[i].appPath) + "maps/");
            }
            if (atlasPaths[i].internPath != null) {
                dirs.add(TextUtils2.withTrailingSlash(atlasPaths[i].internPath) + "maps/");
            }
        }
        return dirs.toArray(new String[dirs.size()]);
    }

    /**
     * Hashes the map files with this extension found in all map directories, so callers can tell
     * whether the set of files changed. Returns 1 if listing or hashing throws.
     */
    public static int getMapsHash() {
        try {
            FileList list = new FileList(1, collectMapDirectories(), ".garlenix");
            return list.computeHash(true);
        } catch (Exception e) {
            AppLog.logErrorTrace("getMapsHash() " + e.getMessage(), e);
        }
        return 1;
    }

    /**
     * Flag bits used: 1 for atlases (required, otherwise it throws), 4 for a detailed reload, 8
     * rejected, 0x10 to keep flagged entries, 0x20 to refresh (with 4), 0x80 to keep only
     * downloadable entries, and 0x100 to keep downloadable entries as well. For example, 7 means
     * detailed plus atlases.
     */
    public static MapDescriptor2[] loadMaps(int flags, StringBuffer msg) {
        try {
            MapDescriptor2[] atlassFiles = null;
            boolean detailedOption = (flags & 4) > 0;
            boolean atalassOption  = (flags & 1) > 0;
            boolean flagO          = (flags & 0x10) > 0;
            boolean refresh        = (flags & 0x20) > 0;
            boolean extra          = (flags & 0x100) > 0;
            boolean download       = (flags & 0x80) > 0;
            // A refresh first reloads resource properties. It then deletes map files that are not
            // listed or fail to load, before anything is scanned, and deletion errors are ignored.
            if (refresh && detailedOption) {
                MapResourceCache.getInstance().refreshProperties();
                String[] mapListFileNames = collectNewMapUrls();
                try {
                    FileJob.deleteAll(mapListFileNames, AppActions.createStatusDialog());
                } catch (Exception ignored) {
                }
            }
            MapDescriptor2[] all;
            ObjectList<OfflineMap> extraMapFiles = null;
            // The collector is created only when atlases and a detailed scan are both requested.
            // MapDescriptor.getMapDescriptors fills it, and the atlas step below saves its
            // contents.
            if (atalassOption && detailedOption) {
                extraMapFiles = new ObjectList<OfflineMap>();
            }
            // A detailed scan rereads the maps directory, adds the registered maps, and saves the
            // combined list under key 1. Without it, the descriptors come from
            // MapDescriptor.createDescriptors.
            if (detailedOption) {
                try {
                    String mapDir = AppContext.getApplication().getDirectory("maps");
                    MapDescriptor2[] detailed;
                    detailed = MapDescriptor.getMapDescriptors(mapDir, msg, extraMapFiles);
                    MapDescriptor2[] additional = MapDescriptors.getInstance().getMaps();
                    all = MapDescriptor2.concat(detailed, additional);
                    MapDescriptor2.saveAll(1, all);
                } catch (Exception clue) {
                    throw clue;
                }
            } else {
                all = MapDescriptor.createDescriptors();
            }

            // Atlas Declarationen
            if (atalassOption) {
                // In detailed mode, the collected atlas files plus the registered atlases are
                // saved under key 2. listAtlases reads that same key on the next line.
                if (detailedOption) {
                    MapDescriptor2[] extraMaps = extraMapFiles.toArray(new MapDescriptor2[extraMapFiles.size()]);
                    MapDescriptor2[] additional = MapDescriptors.getInstance().getAtlases();
                    MapDescriptor2.saveAll(2, MapDescriptor2.concat(extraMaps, additional));
                }
                // The order matters. Each atlas first gets its single-map descriptors attached,
                // and only then are the aliases expanded, because alias maps copy the attached
                // descriptors.
                atlassFiles = listAtlases();
                attachRelatedMaps(all, atlassFiles);
                atlassFiles = expandAtlases(atlassFiles);
            }
            if (!atalassOption) {
                throw new Exception("Neither Maps nor Atlanten are requested, ??");
            }
            if ((flags & 8) > 0) {
                throw new Exception("Sorting is not implemented!");
            }
            // Download mode keeps only downloadable entries. Otherwise, unless extra is set,
            // downloadable entries are dropped.
            if (download && atlassFiles != null) {
                atlassFiles = MapDescriptor2.filter(atlassFiles, new MapFilter() {
                    @Override
                    public boolean accepts(MapDescriptor2 file) {
                        return file.isDownloadable();
                    }
                });
            } else if (!extra && atlassFiles != null) {
                atlassFiles = MapDescriptor2.filter(atlassFiles, new MapFilter() {
                    @Override
                    public boolean accepts(MapDescriptor2 file) {
                        return !file.isDownloadable();
                    }
                });
            }
            if (AppSettings.instance.hideVtMaps() && atlassFiles != null) {
                atlassFiles = MapDescriptor2.filter(atlassFiles, new MapFilter() {
                    @Override
                    public boolean accepts(MapDescriptor2 file) {
                        return !file.isVectorTileMap();
                    }
                });
            }
            // Without bit 0x10, only entries whose flags field is 0 remain.
            if (!flagO && atlassFiles != null) {
                atlassFiles = MapDescriptor2.filter(atlassFiles, new MapFilter() {
                    @Override
                    public boolean accepts(MapDescriptor2 file) {
                        return file.flags == 0;
                    }
                });
            }
            return atlassFiles;
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, is rethrown unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sammelt die Karten-Dateien, die nicht in der Kartenliste stehen oder nicht geladen werden koennen.
     */
    private static String[] collectNewMapUrls() throws Exception {
        // Returns the paths of map files that should be deleted: files whose name matches no
        // folder from getMapNames(3), and files that match one but fail to load as an OfflineMap.
        String mapsDir = MapDownloadTask.getMapsDir();
        Vector<String> mapListFileNames = new Vector<String>();
        FileList list = new FileList(1, new String[]{mapsDir});
        int fileCount = list.size();
        MapDownloadTask.MapEntry[] atlasMaps = MapDownloadTask.getMapNames(3);
        for (int i = 0; i < fileCount; i++) {
            String fName = list.entryAt(i).path;
            // Drops a leading slash and the last nine characters. For example, "/region1" followed
            // by a nine-character suffix becomes "region1", which is compared with the folder
            // names.
            fName = fName.substring(fName.startsWith("/") ? 1 : 0, fName.length() - 9);
            int idx = indexOfAtlas(atlasMaps, fName);
            String url = TextUtils2.withTrailingSlash(mapsDir) + fName;
            if (idx < 0) {
                mapListFileNames.addElement(url);
                continue;
            }
            // Only the exception matters here. A construction that throws puts the file on the
            // delete list.
            try {
                String pathName = list.entryAt(i).url;
                new OfflineMap(pathName);
                MapDownloadTask.MapEntry mapEntry = atlasMaps[idx];
            } catch (Exception xcp) {
                mapListFileNames.addElement(url);
                xcp.printStackTrace();
            }
        }
        String[] deleteList = mapListFileNames.toArray(new String[mapListFileNames.size()]);
        return deleteList;
    }

    /**
     * Returns a new list with the siblings whose cached state equals the argument, skipping except
     * by identity. The list is empty when no sibling list exists.
     */
    private ObjectList<OfflineMap> findSiblings(boolean cached, OfflineMap except) {
        ObjectList<OfflineMap> siblings = new ObjectList<OfflineMap>();
        if (this.siblings == null) {
            return siblings;
        }
        for (OfflineMap file : this.siblings) {
            if (file.isCached() == cached && (file != except)) {
                siblings.add(file);
            }
        }
        return siblings;
    }

    /**
     * Builds the atlas list. AtlasLayer entries already in the input are dropped, and each
     * OfflineMap's alias maps are appended right after it. As a result, alias maps come only from
     * buildAliasMaps and are not duplicated on a reload.
     */
    private static MapDescriptor2[] expandAtlases(MapDescriptor2[] files) {
        ObjectList<MapDescriptor2> realfiles = new ObjectList<MapDescriptor2>();
        for (MapDescriptor2 file : files) {
            if (!(file instanceof AtlasLayer)) {
                realfiles.add(file);
            }
            if (file instanceof OfflineMap) {
                OfflineMap atlas = (OfflineMap) file;
                // Returns null for maps without aliases or that are not cached, and then nothing
                // is appended.
                ObjectList<OfflineMap> pseudoMaps = atlas.buildAliasMaps();
                if (pseudoMaps != null) {
                    for (OfflineMap map : pseudoMaps) {
                        realfiles.add(map);
                    }
                }
            }
        }
        MapDescriptor2[] mapfiles = realfiles.toArray(new MapDescriptor2[realfiles.size()]);
        return mapfiles;
    }

    /**
     * OfflineMap entries are grouped by getDisplayName(false), with addSibling as the fold step.
     * Each group then contributes its preferred version followed by its other non-cached siblings.
     * Entries of other types are appended at the end in their input order.
     */
    private static MapDescriptor2[] orderMaps(MapDescriptor2[] initialEntries) {
        ObjectList<OfflineMap> onlineEntries = new ObjectList<OfflineMap>();
        ObjectList<MapDescriptor2> extraEntries = new ObjectList<MapDescriptor2>();
        for (MapDescriptor2 mapDescriptor : initialEntries) {
            if (mapDescriptor instanceof OfflineMap) {
                onlineEntries.add((OfflineMap) mapDescriptor);
            } else {
                extraEntries.add(mapDescriptor);
            }
        }
        Collection<OfflineMap> onlineMaps = CollectionUtils.groupAndFold(onlineEntries, new Converter<OfflineMap, String>() {
            @Override
            public String convert(OfflineMap object) {
                return object.getDisplayName(false);
            }
        }, new PairConsumer<OfflineMap, OfflineMap>() {
            @Override
            public void apply(OfflineMap a, OfflineMap b) {
                a.addSibling(b);
            }
        });
        ObjectList<MapDescriptor2> filteredMaps = new ObjectList<MapDescriptor2>();
        for (OfflineMap map : onlineMaps) {
            // Eine Karte ist immer auch ihr eigener "Sibling"
            map.addSibling(map);
            // Needs the complete sibling list, including the map itself, which was added on the
            // previous line.
            OfflineMap ref = map.selectPreferredVersion();
            // Other non-cached siblings stay listed next to the preferred one. Cached siblings
            // other than the chosen one are left out.
            ObjectList<OfflineMap> sameMaps = map.findSiblings(false, ref);
            filteredMaps.add(ref);
            filteredMaps.addAllFrom(sameMaps);
        }
        filteredMaps.addAll(extraEntries);
        // This runs after grouping, because selectPreferredVersion and findSiblings still need the
        // full sibling lists. Non-cached maps then get an empty list, so hasNewerVersion and getVersion
        // stop seeing the group for them.
        for (MapDescriptor2 file : filteredMaps) {
            if (file instanceof OfflineMap) {
                OfflineMap map = (OfflineMap) file;
                if (!map.isCached()) {
                    map.siblings = new ObjectList<OfflineMap>();
                }
            }
        }
        return filteredMaps.toArray(new MapDescriptor2[filteredMaps.size()]);
    }

    /**
     * Adds a name/scale pair to the inherited variants list, creating it on first use. Pairs that
     * are already present, judged by MapRef.equals, are not added again.
     */
    private void addRelatedEntry(String mapname, String scale) {
        if (this.variants == null) {
            this.variants = new Vector<MapRef>();
        }
        MapRef entry = new MapRef(mapname, scale);
        if (!variants.contains(entry)) {
            variants.add(entry);
        }
    }

    /**
     * Verlinkt die beiden uebergebenen Karten miteinander, wenn sie die selben Skalierungen (oder zumindest
     * korrespondierende) enthalten
     *
     * @param reference Referenzkarte, die mit der aktuellen verknueft werden soll.
     * @return true, wenn verlinken erfolgreich war, ansonsten false
     */
    private boolean mergeSameSizeMaps(OfflineMap reference) {
        // Links levels by position from the fine end. For example, with 5 own levels and 3 in the
        // reference, offs is 2, so reference levels 0..2 become sub-maps of own levels 2..4. A
        // reference with more levels than this map is rejected and nothing is recorded.
        int leftMapsCount = descriptors.size();
        int refmapsCount = reference.descriptors.size();
        int offs = (leftMapsCount - refmapsCount);
        if (offs >= 0) {
            // Maps teilen sich die selben Level
            addRelatedEntry(reference.nickName, reference.getScaleFromName());
            for (int i = 0; i < refmapsCount; i++) {
                MapMarker myEntry = descriptors.elementAt(i + offs);
                MapMarker refEntry = reference.descriptors.elementAt(i);
                myEntry.getLayer().addSubMap(refEntry.getLayer());
            }
            return true;
        }
        return false;
    }

    /**
     * Used for maps that have zoom values. Each own level is matched with the reference level of
     * the same zoom, and levels without a match are skipped. The variant entry is recorded even if
     * nothing merges.
     */
    private boolean mergeRelatedMaps(OfflineMap reference) {
        int maxScalesLeft = descriptors.size();
        addRelatedEntry(reference.nickName, reference.getScaleFromName());
        boolean anythingMerged = false;
        for (int i = 0; i < maxScalesLeft; i++) {
            try {
                MapDescriptor layer = getDescriptor(i);
                if (layer != null) {
                    int refZoom = layer.getZoom();
                    // The lookup by zoom returns the first reference level with that zoom.
                    MapDescriptor refEntry = reference.findDescriptorByKey(refZoom);
                    if (refEntry != null) {
                        layer.addSubMap(refEntry);
                        anythingMerged = true;
                    }
                } else {
                    AppLog.logErrorLine("MapReference without descriptor " + reference + " / " + i + " / " + layer);
                }
            } catch (Exception xcp) {
                AppLog.logErrorTrace("Related map problem " + reference + " err:" + xcp.getMessage(), xcp);
                return anythingMerged;
            }
        }
        return anythingMerged;
    }

    /**
     * A fixed set of nick-name prefixes that makes buildDisplayName add the license label.
     */
    private boolean isLegacyRegionMap() {
        return nickName.startsWith("Kompass")
                || nickName.startsWith("SwissMap")
                || nickName.startsWith("AustrianMap")
                || nickName.startsWith("Madeira")
                || nickName.startsWith("Korsika")
                || nickName.startsWith("Toskana");
    }

    /**
     * Bildet den NickNamen einer Karte fuer die angegebene Version.
     *
     * @param name Name der Karte
     * @return Name, bei Versionen groesser 1 mit angehaengter Version
     */
    private static String makeAliasName(String name, int version) {
        // For example, ("Alps", 3) gives "Alps#3", while versions 1 and below leave the name
        // unchanged. Nick names of alias maps and of the renamed version-2 map are built this way.
        return version > 1 ? name + "#" + version : name;
    }

    /**
     * Liefert wahr wenn die beiden Karte die selbe Skalierung haben
     */
    private static boolean sameScale(int sv1, int sv2) {
        // Compares two version numbers with values below 1 counted as 1. So (0, 1) is equal, while
        // (2, 3) is not. An unset user version of 0 therefore selects version 1.
        if (sv1 < 1) {
            sv1 = 1;
        }
        if (sv2 < 1) {
            sv2 = 1;
        }
        return sv1 == sv2;
    }

    /**
     * Gives destination its own descriptor list. copyFrom had made it share this map's Vector.
     * Each marker is copied and owned by destination, and its layer is replaced by an
     * AliasDescriptor copy whose bounds come from the alias.
     */
    private void copyDescriptors(OfflineMap destination) {
        // Immer Kopieren, da Elemente verschiedene Eltern haben
        Vector<MapMarker> descriptors = new Vector<MapMarker>();
        for (MapMarker mapMarker : destination.descriptors) {
            MapMarker newMarker = mapMarker.copy();
            newMarker.setOwner(destination);
            if (mapMarker.getLayer() != null) {
                AliasDescriptor mapDescriptor = new AliasDescriptor();
                mapDescriptor.copyFrom(mapMarker.getLayer());
                mapDescriptor.setOwner(destination);
                newMarker.setLayer(mapDescriptor);
            } else {
                AppLog.logErrorLine("***** Should not happen!");
            }
            descriptors.add(newMarker);
        }
        // Assigning a new Vector, instead of changing the shared one, leaves the source map's
        // markers and owners untouched.
        destination.descriptors = descriptors;
    }

    /**
     * Reads the atlas list saved under key 2 by loadMaps.
     */
    public static MapDescriptor2[] listAtlases() {
        return MapDescriptor2.loadAll(2);
    }

    /**
     * Laedt die Kartenliste im Hintergrund neu.
     */
    public static void enforceReloadMapsAsync() {
        // The reload runs on the background executor, and failures are only logged. Flags 7 do a
        // detailed scan with atlases, so the saved map and atlas lists are rebuilt.
        TaskExecutor.runOn(new Runnable() {
            @Override
            public void run() {
                try {
                    // The result is discarded. The call is made for the side effect of rescanning
                    // and saving the lists.
                    OfflineMap.listMapsSorted(7, new StringBuffer());
                } catch (Exception e) {
                    AppLog.logErrorTrace("enforceReloadMapsAsync failed! '"
                            + e.getMessage() + "'", e);
                }
            }
        }, ExecutorId.BACKGROUND);
    }

    /**
     * Indexes the single maps by name, and each atlas then replaces its markers' layers with the
     * matching descriptors. Every entry of atlases must be an OfflineMap, because each is cast.
     */
    private static void attachRelatedMaps(MapDescriptor2[] singleMaps, MapDescriptor2[] atlases) {
        Hashtable index = LoadableObject.indexByName(singleMaps);
        for (int i = 0; i < atlases.length; i++) {
            ((OfflineMap) atlases[i]).attachDescriptors(index);
        }
    }

    /**
     * Liefert alle Karten zu angegeben Punkten.
     */
    public static MapDescriptor2[] filterByPoints(MapDescriptor2[] list, ObjectList<Coordinate> points) {
        // Returns the maps that contain sampled track points, in order of first hit, or null for
        // an empty track. Each found map's point field is set to the last sampled point it
        // contained.
        Vector<MapDescriptor2> foundMaps = new Vector<MapDescriptor2>();
        int trackLen = points.size();
        if (trackLen == 0) {
            return null;
        }
        Object[] backing = points.backingArray();
        // Up to 100 points are all checked. Longer tracks use a step of one tenth, so 250 points
        // check indices 0, 25, ... 225. The last point is checked separately below.
        int step = trackLen > 100 ? trackLen / 10 : 1;
        for (int trackIdx = 0; trackIdx < trackLen; trackIdx += step) {
            Coordinate point = (Coordinate) backing[trackIdx];
            for (int mapIdx = 0; mapIdx < list.length; mapIdx++) {
                if (list[mapIdx].contains2(point)) {
                    MapDescriptor2 map = list[mapIdx];
                    map.point = point;
                    // Duplicates are detected with equals, which for OfflineMap compares nick
                    // names.
                    if (!foundMaps.contains(map)) {
                        foundMaps.addElement(list[mapIdx]);
                    }
                }
            }
        }
        // The last point is checked even when the step skipped it, so a map that contains only the
        // track's end is still found.
        Coordinate eLast = points.elementAt(trackLen - 1);
        for (int mapIdx = 0; mapIdx < list.length; mapIdx++) {
            if (list[mapIdx].contains2(eLast)) {
                MapDescriptor2 file = list[mapIdx];
                file.point = eLast;
                if (!foundMaps.contains(file)) {
                    foundMaps.addElement(list[mapIdx]);
                }
            }
        }
        return MapDescriptor2.toArray(foundMaps);
    }

    /**
     * Liefert alle Karten zu einem punkt.
     *
     * @param list  Liste aller Karten
     * @param point Punkt
     * @return Feld aller Karten
     */
    public static MapDescriptor2[] filterByPoint(MapDescriptor2[] list, Coordinate point) {
        // Keeps every map whose contains2 accepts the point, in list order, without setting the
        // point field.
        Vector<MapDescriptor2> foundMaps = new Vector<MapDescriptor2>();
        for (int mapIdx = 0, len = list.length; mapIdx < len; mapIdx++) {
            if (list[mapIdx].contains2(point)) {
                foundMaps.addElement(list[mapIdx]);
            }
        }
        return MapDescriptor2.toArray(foundMaps);
    }

    /**
     * A deep search uses flags 7 and rescans the directories first. Otherwise flags 1 lists the
     * saved atlases. The first map whose key equals the argument is returned.
     */
    public static OfflineMap findMapByKey(String key, boolean deep) {
        OfflineMap file = null;
        MapDescriptor2[] maps = listMaps(deep ? 7 : 1);
        if (maps != null) {
            for (int i = 0; i < maps.length; i++) {
                MapDescriptor2 f = maps[i];
                if (f instanceof OfflineMap) {
                    file = (OfflineMap) f;
                    if (file.getKey().equals(key)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Liefert eine Karte zu spezielem (Pseudo) Namen her. Funktioniert nur mit exactem Namen
     */
    public static MapDescriptor2 findMapByExactName(MapDescriptor2[] list, String mapName) {
        // Compares nick names case-sensitively and returns the first match.
        MapDescriptor2 file = null;
        for (int i = 0, len = list.length; i < len; i++) {
            file = list[i];
            if (file.nickName.equals(mapName)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first entry whose folder, trimmed, equals the name, or -1. Entries
     * with a null folder are skipped.
     */
    private static int indexOfAtlas(MapDownloadTask.MapEntry[] mapnames, String atlasFile) {
        String name;
        for (int i = 0, l = mapnames.length; i < l; i++) {
            name = mapnames[i].folder;
            if (name != null && name.trim().equals(atlasFile)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The region must not be null. Only "eu", in any case, is replaced.
     */
    public static String normalizeRegion(String region) {
        if (region.equalsIgnoreCase("eu")) {
            region = WORLDWIDE_NAME;
        }
        return region;
    }

    /**
     * Writes the settings string under the display-name key. Any failure is swallowed, so a change
     * may stay only in memory.
     */
    private void persistSettings() {
        try {
            StringMap temp = settings;
            if (temp != null) {
                String serialized = temp.toString();
                AppRoot.getInstance().setProperty(getDisplayName(false), serialized);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Waehlt eine sinnvolle Karte der angegebenen - ggf. auch: entfernten - Karte
     *
     * @return zu verwendende Karte
     */
    public OfflineMap selectPreferredVersion() {
        // A map without siblings was never grouped and is its own choice.
        if (siblings == null) {
            return this;
        }
        // A result of 0 means the user has not chosen a version.
        int userSpec = getVersion();
        // Ist keine Version gesetzt und gibt es genau eine Karte, wird die hoechste Version verwendet und gespeichert
        int sibCount = 0;
        // If the update count cannot be read, 0 is used, and no version is then stored
        // automatically.
        try {
            sibCount = AppContext.getApplication().getUpdateCount();
        } catch (Exception ignored) {
        }
        // Example: with no choice made, an update count of 1 and sibling versions 1 and 2, version
        // 2 is chosen and stored as MapCurUseVersion.
        if (userSpec == 0 && sibCount == 1) {
            userSpec = maxSiblingVersion();
            setVersionUse(userSpec);
        }
        OfflineMap found = null;
        // A non-cached sibling with the matching version wins at once. Among cached matches the
        // last one is kept, and each of them receives this map's sibling list, so it can still see
        // the group after orderMaps clears lists.
        for (OfflineMap sibling : this.siblings) {
            if (sameScale(sibling.mapVersion, userSpec)) {
                if (!sibling.isCached()) {
                    return sibling;
                } else {
                    sibling.siblings = siblings;
                    found = sibling;
                }
            }
        }
        if (found != null) {
            return found;
        }
        return this;
    }

    public int getBigScaleDefault() {
        return 0;
    }

    /**
     * Reads pack metadata from the path without a version part.
     */
    public CacheEntry getMapInfo() {
        return PackLoader.readMetadata(getUnversionedPath(true));
    }

    @Override
    public int getLevelIndex() {
        return currentMapIdx;
    }

    @Override
    public MapView.MapType getMapType() {
        // Vector-tile maps take priority. Vector rendering also needs the global setting and a
        // searchable map, and everything else is drawn as 2D.
        if (isVectorTileMap()) {
            return MapView.MapType.MAP_TYPE_VT;
        } else if (AppSettings.instance.isVectorEnabled() && isSearchable()) {
            return MapView.MapType.MAP_TYPE_VECTOR;
        } else {
            return MapView.MapType.MAP_TYPE_2D;
        }
    }

    @Override
    public String getAlternateName(boolean shorten) {
        return buildDisplayName(shorten, false);
    }

    /**
     * Fails through getDescriptor if currentMapIdx is outside the descriptor list. getRawData,
     * appendTo, gridToLocation and locationToGrid all go through here.
     */
    @Override
    public MapDescriptor getMapFile() {
        return getDescriptor(currentMapIdx);
    }

    /**
     * The "@" prefix marks the path as an atlas entry. findMapByIdentifier expects identifiers in
     * this form.
     */
    @Override
    public String getRelativePath() {
        return "@" + super.getRelativePath();
    }

    @Override
    public Object getRawData() {
        return getMapFile().getRawData();
    }

    @Override
    public String getSubtitle() {
        return normalizeRegion(nickName);
    }

    @Override
    public String getPath() {
        // Maps built from bytes or a config table have no path unless one is set later, and they
        // report this fixed name.
        if (mapPath != null) {
            return mapPath;
        } else {
            return "atlas.mf";
        }
    }

    /**
     * Liefert die verknuepften Karten als Text fuer die Kartenbeschreibung
     *
     * @return Text der verknuepften Karten oder ""
     */
    protected String buildRelatedText() {
        // Builds the text listing linked maps. With more than four variants, entries that have a
        // scale are appended as a comma list, and only entries without a scale get their own line.
        // A comma follows each scale until the counter reaches the total number of variants.
        StringBuilder sb = null;
        if (variants != null) {
            sb = new StringBuilder();
            int maxCount = variants.size();
            boolean abbreviate = maxCount > 4;
            sb.append("\n\n");
            sb.append(StringTable.offlineMapsContained + " ");
            int counter = 0;
            for (MapRef entry : variants) {
                // Example: with three variants, each name goes on its own line without version,
                // even when a scale is known.
                if (!abbreviate || !entry.hasScale()) {
                    sb.append("\n\t");
                    sb.append(MapDescriptor2.stripVersion(entry.key, true));
                } else {
                    counter++;
                    sb.append(entry.scale + ((maxCount == counter) ? "" : ", "));
                }
            }
        }
        return sb != null ? sb.toString() : "";
    }

    /**
     * Joins the online or offline label, plus the license label for legacy-region maps, with the
     * description (or the nick name in legacy format). When shortVersion is true, the size and the
     * related-map text are appended as well.
     */
    public String buildDisplayName(boolean shortVersion, boolean legacyFormat) {
        String mapSize;
        String images;
        boolean cached = isCached();
        String mid = cached ? StringTable.onlineMap : StringTable.offlineMap;
        if (isLegacyRegionMap()) {
            mid = mid + " / " + StringTable.licenseMap;
        }
        // The size falls back to the worldwide label when getSizeKm finds neither a bounding box
        // nor a scale label.
        if (shortVersion) {
            images = buildRelatedText();
            String sizeKm = this.getSizeKm();
            mapSize = sizeKm != null ? StringTable.size + " " + sizeKm : StringTable.sizeWorldwide;
        } else {
            images = "";
            mapSize = "";
        }
        // Stored descriptions can contain escaped newlines, which are turned into real ones here.
        String main = !legacyFormat ? GeoMath.unescapeNewlines(mapDescription) : nickName;
        mid = TextUtils2.joinNonEmpty(mid, TextUtils2.joinNonEmpty(main, mapSize, " "), " / ");
        mid += images;
        return mid;
    }

    /**
     * Returns the layer of the marker at index i. That layer is null until attachDescriptors has
     * set it.
     */
    public MapDescriptor getDescriptor(int i) {
        Vector<MapMarker> desc = this.descriptors;
        // An index that is too large, or a missing list, throws with the count, index, current
        // index and nick name in the message to help diagnosis.
        if (desc == null || desc.size() <= i) {
            throw new RuntimeException("No MapDescriptor"
                    + " MapCount: " + ((desc == null) ? "(null)" : ("" + desc.size()))
                    + " idx: " + i
                    + " mCurrentMapIdx: " + currentMapIdx
                    + " mMapNickName: " + nickName);
        }
        return desc.elementAt(i).getLayer();
    }

    /**
     * The number of extra zoom levels stored per map. It is 0 when not set, and setBigScale
     * removes the key again when it is set back to 0.
     */
    @Override
    public int getLevels() {
        return settings.getInt("MapBigScale", getBigScaleDefault());
    }

    /**
     * Liefert einen Mapdescriptor einer bestimmten ZoomStufe!
     */
    public MapDescriptor findDescriptorByKey(int zoom) {
        // Returns the first level with exactly this zoom, or null. Levels are assumed to have
        // non-null layers here.
        if (descriptors != null) {
            for (MapMarker marker : descriptors) {
                MapDescriptor descriptor = marker.getLayer();
                if (descriptor.getZoom() == zoom) {
                    return descriptor;
                }
            }
        }
        return null;
    }

    public int descriptorCount() {
        return descriptors.size();
    }

    /**
     * Returns, for each level, the first level's height divided by that level's height, rounded
     * down, or null when there are no levels. For example, heights 4000 and 1000 give 1 and 4.
     */
    public int[] getScaleRatios() {
        int[] ratios = null;
        if (descriptors.size() > 0) {
            ratios = new int[descriptors.size()];

            Object o = descriptors.elementAt(0);
            MapDescriptor coarseDescr = null;
            if (o instanceof MapDescriptor) {
                coarseDescr = (MapDescriptor) o;
            } else if (o instanceof MapMarker) {
                coarseDescr = ((MapMarker) o).getLayer();
            }

            for (int i = 0; i < descriptors.size(); i++) {
                Object item = descriptors.elementAt(i);
                MapDescriptor descr = null;
                if (item instanceof MapDescriptor) {
                    descr = (MapDescriptor) item;
                } else if (item instanceof MapMarker) {
                    descr = ((MapMarker) item).getLayer();
                }
                if (coarseDescr != null && descr != null) {
                    ratios[i] = (int) Math.floor((double) coarseDescr.height / descr.height);
                }
            }
        }
        return ratios;
    }

    /**
     * Returns a new array holding the same markers, not copies of them.
     */
    public MapMarker[] getDescriptorArray() {
        MapMarker[] maps = new MapMarker[descriptors.size()];
        for (int i = 0; i < descriptors.size(); i++) {
            maps[i] = descriptors.elementAt(i);
        }
        return maps;
    }

    /**
     * Liefert wahr, wenn es unter den Geschwistern eine neuere Version der Karte gibt.
     */
    @Override
    public boolean hasNewerVersion() {
        // True when any sibling has a strictly higher mapVersion. After orderMaps, non-cached maps
        // have an empty list and return false.
        if (siblings != null) {
            for (OfflineMap sibling : siblings) {
                if (sibling.mapVersion > mapVersion) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isVectorTileMap() {
        // Any map type containing "vt" counts as vector tiles.
        return mapType != null && mapType.contains("vt");
    }

    public String getOnlineKey() {
        return settings.getString("OnlineKey");
    }

    public String[] getProductIds() {
        if (productId == null) {
            return null;
        }
        // For example, "a,b" gives {"a", "b"}, while a value without a comma is wrapped as a
        // single entry.
        return (productId.indexOf(',') >= 0) ? TextUtils2.split(productId, ',', 999) : new String[]{productId};
    }


    /**
     * Returns f's scale ratio against each level, in level order, or null when there are no
     * levels.
     */
    public float[] getDistances(MapDescriptor f) {
        Vector<MapMarker> desc = descriptors;
        int ctn = desc.size();
        if (ctn > 0) {
            float[] distances = new float[ctn];
            for (int i = 0; i < ctn; i++) {
                MapMarker marker = desc.elementAt(i);
                MapDescriptor descriptor2 = marker.getLayer();
                distances[i] = (float) f.getScaleRatio(descriptor2);
            }
            return distances;
        }
        return null;
    }

    /**
     * Prefers the bounding box size and falls back to the first level's scale label. It returns
     * null when neither exists or an exception occurs.
     */
    public String getSizeKm() {
        String s = null;
        try {
            if (boundingBox != null) {
                s = boundingBox.formatSize();
            } else if (descriptors.size() > 0) {
                MapMarker marker = descriptors.elementAt(0);
                if (marker.getLayer() != null) {
                    s = marker.getLayer().getScaleLabel();
                }
            }
        } catch (Exception clue) {
            AppLog.logErrorTrace("getSizeKm", clue);
        }
        return s;
    }

    public boolean isOverviewBlocked() {
        return overviewBlocked;
    }

    public ScaleMode getMapLevelType() {
        return ScaleMode.DISABLED;
    }

    /**
     * Liegt der Punkt auf der Karte?
     *
     * @param p Die Koordinate, die geprueft werden soll
     * @return true Wenn der Punkt auf der Karte liegt, sonst false
     */
    @Override
    public boolean contains2(Coordinate p) {
        // True when any level accepts the point, as decided by indexOfPoint.
        return indexOfPoint(p) != -1;
    }

    /**
     * Adds a sibling unless that same instance is already listed. Two equal but distinct maps can
     * both be added.
     */
    public void addSibling(OfflineMap sibling) {
        if (siblings == null) {
            siblings = new ObjectList<OfflineMap>();
            siblings.add(sibling);
        } else if (!siblings.containsIdentity(sibling)) {
            siblings.add(sibling);
        }
    }

    public boolean isDemoDisabled() {
        return demoDisabled;
    }


    /**
     * Adds the marker at the end without renumbering. Call renumberDescriptors afterwards if
     * mapIndex must match the position.
     */
    public void addDescriptor(MapMarker descriptor) {
        descriptors.add(descriptor);
    }

    /**
     * Bewegt den aktuellen Index
     *
     * @return True, wenn bewegen erfolgreich war, ansonsten false
     */
    public boolean moveIndex(int offset) {
        // Refuses to step past either end. For example, with 4 levels at index 3, an offset of +1
        // returns false. At index 1, an offset of +5 is clamped to 3 and returns true.
        if (((offset > 0) && (currentMapIdx >= descriptors.size() - 1)) || ((offset < 0) && (currentMapIdx == 0))) {
            return false;
        }
        currentMapIdx += offset;
        if (currentMapIdx >= descriptors.size()) {
            currentMapIdx = descriptors.size() - 1;
        }
        if (currentMapIdx < 0) {
            currentMapIdx = 0;
        }
        return true;
    }

    /**
     * Rebuilds the links from scratch, clearing the variants and every level's sub-maps first.
     * Each map that isRelatedTo accepts is then merged by zoom when this map has zoom values, and
     * by position otherwise. Returns whether any merge succeeded.
     */
    public boolean linkRelatedMaps(MapDescriptor2[] maps) {
        if (variants != null) {
            variants.clear(); // Reset
        }
        // Markers that are null are skipped here, but each remaining marker needs a layer.
        for (MapMarker marker : descriptors) {
            if (marker != null) {
                marker.getLayer().clearSubMaps();
            }
        }
        boolean anyMerged = false;
        for (int i = 0; i < maps.length; i++) {
            MapDescriptor2 map = maps[i];
            if (isRelatedTo(map)) {
                OfflineMap related = (OfflineMap) map;
                if (hasSingleScale()) {
                    if (mergeRelatedMaps(related)) {
                        anyMerged = true;
                    }
                } else {
                    if (mergeSameSizeMaps(related)) {
                        anyMerged = true;
                    }
                }
            }
        }
        return anyMerged;
    }

    /**
     * Maps are equal when their nick names are equal. The hashCode check compares nick-name hashes
     * and so agrees with that.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof OfflineMap) && ((OfflineMap) obj).nickName.equals(nickName)
                && hashCode() == obj.hashCode();
    }

    /**
     * The static allowAllMaps switch overrides the per-map Is3dAllowed value.
     */
    public boolean is3dEnabled() {
        if (allowAllMaps) {
            return true;
        }
        return is3dAllowed;
    }

    @Override
    public Coordinate gridToLocation(int x, int y) {
        return getMapFile().gridToLocation(x, y);
    }

    /**
     * Bit 0x40 of the inherited type field.
     */
    public boolean isBigScaleSet() {
        return (type & 0x40) != 0;
    }

    /**
     * Consistent with equals, since both depend only on nickName.
     */
    @Override
    public int hashCode() {
        return nickName.hashCode();
    }

    /**
     * Appends the stored online key as a query string when it has more than two characters. For
     * example, "t/1.png" with key "abc" gives "t/1.png?abc".
     */
    public String appendOnlineKey(String path, int x, int y, int z) {
        String onlineKey = getOnlineKey();
        if (onlineKey != null && onlineKey.length() > 2) {
            path += '?' + onlineKey;
        }
        return path;
    }

    /**
     * A first level with a zoom of 0 or more means the map is linked by zoom. An empty map returns
     * false.
     */
    public boolean hasSingleScale() {
        if (descriptors.size() > 0) {
            MapDescriptor descriptor = getDescriptor(0);
            return descriptor.getZoom() >= 0;
        }
        return false;
    }

    /**
     * Prueft ob diese Karte mit der uebergebenen Karte verwandt ist.
     */
    protected boolean isRelatedTo(MapDescriptor2 map2nd) {
        // True when the other map's relatedName names this map, compared ignoring case with
        // nickName or mapName, and both maps have the same mapVersion. One fixed pair of names is
        // accepted regardless of version. A map with the same nick name is never related to this
        // one.
        if (map2nd instanceof OfflineMap) {
            OfflineMap container = (OfflineMap) map2nd;
            if (ValueChecks.equalsNullSafe(container.nickName, nickName)) {
                return false;
            }
            if (container.relatedName != null) {
                if (nickName.equals("\u00d6sterreich/S\u00fcdtirol") && container.relatedName.equals("\u00d6sterreich")) {
                    return true;
                }
            }
            if (nickName != null && nickName.equalsIgnoreCase(container.relatedName) && container.mapVersion == mapVersion) {
                return true;
            }
            if (mapName != null && mapName.equalsIgnoreCase(container.relatedName) && container.mapVersion == mapVersion) {
                return true;
            }
        }
        return false;
    }

    /**
     * Der Index, der uebergebenen Koordinate.
     *
     * @param p Koordinate, deren Indizees gefunden werden sollen
     * @return Index des jeweiligen Descriptors bzw. -1, wenn nichts gefunden wurde.
     */
    public int indexOfPoint(Coordinate p) {
        // Downloadable maps test whether a level overlaps the point, and others test strict
        // containment. The index of the first level that accepts is returned, and -1 for a null
        // point or no hit.
        if (p != null) {
            int maxCnt = descriptors.size();
            for (int idx = 0; idx < maxCnt; idx++) {
                MapMarker item = descriptors.elementAt(idx);
                if (isDownloadable()) {
                    if (item.getLayer().overlapsCoordinate(p)) {
                        return idx;
                    }
                } else if (item.getLayer().contains2(p)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * Reads this map's settings string, keyed by display name. Stored values that start with
     * "true" or "false" cause the key to be blanked in the handler settings. The StringMap is
     * still built from the value that was read.
     */
    protected void loadSettings() {
        String settingsValue = AppBootstrap.getHandler().getPreferences().getProperty(getDisplayName(false));
        if (settingsValue != null) {
            if (settingsValue.startsWith("true") || settingsValue.startsWith("false")) {
                AppBootstrap.getHandler().getSettings().setProperty(getDisplayName(false), "");
            }
        }
        settings = new StringMap(settingsValue);
    }

    /**
     * Liefert die Indizees, wo der Punkt auf der Karte ist.
     */
    public int[] getPointIndices(Coordinate p) {
        // Returns the pixel position from the first level that can map the point, or null.
        if (p != null) {
            int len = descriptors.size();
            for (int idx = 0; idx < len; idx++) {
                MapMarker element = descriptors.elementAt(idx);
                int[] indices = element.getLayer().toPixelPoint(p);
                if (indices != null) {
                    return indices;
                }
            }
        }
        return null;
    }

    /**
     * Sets each layer's mapIndex to its position in the list. Every marker must have a layer.
     */
    protected void renumberDescriptors() {
        for (int i = 0; i < descriptors.size(); i++) {
            descriptors.elementAt(i).getLayer().mapIndex = i;
        }
    }

    /**
     * Replaces each marker's layer with the descriptor indexed under its lower-cased name, and
     * removes markers that have no match.
     */
    protected void attachDescriptors(Hashtable dir) {
        for (int i = 0; i < descriptors.size(); i++) {
            MapMarker item = descriptors.elementAt(i);
            Object descriptor = dir.get(item.name.toLowerCase());
            if (descriptor != null && descriptor instanceof MapDescriptor) {
                item.setLayer((MapDescriptor) descriptor);
                item.getLayer().mapIndex = i;
                // Increments the shared descriptor's flags counter each time an atlas attaches it.
                item.getLayer().flags++;
            } else {
                // Alles was fehlt kommt weg!!!
                descriptors.removeElementAt(i);
                // Steps back after a removal so the element that moved into slot i is checked too.
                // This keeps mapIndex values contiguous.
                i--;
            }
        }
    }

    /**
     * Uses the current level, like gridToLocation.
     */
    @Override
    public int[] locationToGrid(Coordinate p) {
        MapDescriptor file = getMapFile();
        return file.locationToGrid(p);
    }

    /**
     * A Version of 0 keeps the version already set by the base class. From version 10 on, key,
     * license, product and map-version data are read as well. Level entries and aliases are read
     * until the first missing index, and settings are loaded last.
     */
    @Override
    protected void loadFrom(boolean fromFile, ConfigTable section, String p) throws Exception {
        super.loadFrom(fromFile, section, p);
        this.mapDescription = (String) section.get("MapDescription");
        int version = section.getInt("Version");
        if (version == 0) {
            version = this.version;
        }
        this.version = version;
        if (version >= 10) {
            String value;
            value = section.getString("ContentId");
            if (value != null && value.trim().length() > 0) {
                contentKey = new ByteData(value);
            }
            value = section.getString("LicenseId");
            if (value != null && value.trim().length() > 0) {
                license = TextUtils2.hexToBytes(value);
            }
            minY = section.getInt("EncryptionMode");
            minX = section.getInt("ContentKeyId");
            // Key fields are stored in minY, minX and minZoom. saveTo writes them back under the
            // same keys.
            minZoom = section.getInt("Remotekeynr");
            productId = (String) section.get("ProductId");
            mapName = (String) section.get("MapName");
            relatedName = (String) section.get("MapRelatedName");
            int mapVersion = section.getInt("MapVersion");
            // A missing MapVersion is read as 0 and stored as 1, the base version.
            if (mapVersion == 0) {
                mapVersion = 1; // Basis Version
            }
            this.mapVersion = mapVersion;
            if (this.mapName != null) {
                // For this one map name, version 1 is raised to 2 and the nick name becomes
                // "name#2". This keeps it in its own group when orderMaps groups by name.
                if (this.mapName.equalsIgnoreCase("Kompass Wanderkarte")) {
                    if (this.mapVersion == 1) {
                        // Im Fall der Kompass Wanderkarte muss der Name geeindeutig sein!
                        // Dadurch lassen sich die Gruppen von Karte trennen
                        this.mapVersion = 2;
                        nickName = makeAliasName(mapName, 2);
                    }
                }
            }
            String validCenter = (String) section.get("CenterPoint");
            if (validCenter != null) {
                this.centerPoint = new Coordinate(validCenter);
            }
        } else {
            productId = (String) section.get("ProductId");
            mapName = (String) section.get("MapName");
            relatedName = (String) section.get("MapRelatedName");
        }
        // Level entries are read as mapType0/mapName0, mapType1/mapName1, ... and stop at the
        // first missing type. A missing file name throws inside the try, which also ends the loop
        // and keeps the entries read so far.
        int index = 0;
        try {
            while (true) {
                String mapType = (String) section.get("mapType" + index);
                if (mapType == null) {
                    // Reached end of entries
                    break;
                }
                String fileName = section.getRequiredString("mapName" + index);
                MapMarker ref = new MapMarker(this, mapType, fileName);
                descriptors.addElement(ref);
                index++;
            }
        } catch (Exception ignored) {
        }
        demoDisabled = section.getBoolean("DisableDemoMode");
        overviewBlocked = section.getBoolean("BlockOverviewMapLevels");
        is3dAllowed = section.getBoolean("Is3dAllowed");
        mapSizeMB = section.getInt("mapSizeMB");
        // Aliases are read from alias0, alias1, ... until the first missing or empty line, so a
        // gap ends the list.
        int aliasIndex = 0;
        while (true) {
            String aliasLine = section.getString("alias" + aliasIndex);
            // Beende beim ersten Fehlschlag!
            if (aliasLine == null || aliasLine.length() == 0) {
                break;
            }
            // Aliase befuellen
            if (aliases == null) {
                aliases = new ObjectList<AtlasInfo>();
            }
            aliases.append(new AtlasInfo(aliasIndex, aliasLine));
            aliasIndex++;
        }
        // Replaces the StringMap created by the constructor with the stored settings.
        loadSettings();
    }

    /**
     * Stores the chosen version, with 0 stored as 1, and persists it at once. getVersion reads it
     * back for cached maps.
     */
    public void setVersionUse(int version) {
        if (version == 0) {
            version = 1; // Default
        }
        settings.setValue("MapCurUseVersion", "" + version);
        persistSettings();
    }

    public void setCurrentIndex(int index) {
        // 999999 means "last level". Any index at or past the end is ignored and leaves the
        // current index unchanged.
        if (index == 999999) {
            index = descriptors.size() - 1;
        }
        if (index >= descriptors.size()) {
            return;
        }
        currentMapIdx = index;
    }

    protected void setDescription(String value) {
        this.mapDescription = value;
    }

    /**
     * Keeps the current level if it already contains the point. Otherwise it moves to the first
     * level that does, and leaves the index unchanged when none does.
     */
    public void selectIndexForPoint(Coordinate point) {
        if (point != null) {
            int start = currentMapIdx;
            if (start >= 0 && descriptors.elementAt(start).getLayer().contains2(point)) {
                return;
            }
            int len = descriptors.size();
            for (int idx = 0; idx < len; idx++) {
                // Welches Kartendetail enthaelt die Position?
                MapMarker element = descriptors.elementAt(idx);
                if (element.getLayer().contains2(point)) {
                    currentMapIdx = idx;
                    break;
                }
            }
        }
    }

    /**
     * Stored and persisted at once. appendOnlineKey uses it only when it is longer than two
     * characters.
     */
    public void setOnlineKey(String key) {
        settings.setValue("OnlineKey", key);
        persistSettings();
    }

    /**
     * Builds one AtlasLayer per alias, only for cached maps that have aliases. Each layer takes
     * this map's data and gets the alias name, a version-suffixed nick name and the alias
     * description. It then gets its own copied descriptors.
     */
    public ObjectList<OfflineMap> buildAliasMaps() {
        if (aliases != null && isCached()) {
            ObjectList<OfflineMap> atlasses = new ObjectList<OfflineMap>();
            for (AtlasInfo alias : aliases) {
                AtlasLayer atlas = new AtlasLayer(this, alias);
                // copyFrom makes the alias share this map's descriptor Vector, which
                // copyDescriptors replaces just below.
                atlas.copyFrom(this);
                atlas.mapName = alias.getName();
                // For example, alias "Alps" of a version-3 map gets the nick name "Alps#3", which
                // findMapByNameOrAlias can match exactly.
                atlas.nickName = makeAliasName(alias.getName(), atlas.mapVersion);
                ((OfflineMap) atlas).mapDescription = alias.getDescription();
                copyDescriptors(atlas);
                atlasses.add(atlas);
            }
            return atlasses;
        }
        return null;
    }

    /**
     * A value equal to the default removes the key, so getLevels falls back to the default.
     */
    public void setBigScale(int levels) {
        if (levels == getBigScaleDefault()) {
            settings.remove("MapBigScale");
        } else {
            settings.setValue("MapBigScale", "" + levels);
        }
        persistSettings();
    }

    /**
     * Writes the same keys that loadFrom reads, so the output can be loaded again. Version-10
     * fields are written only for version 10 or higher, matching the read side.
     */
    @Override
    public ConfigTable saveTo(ConfigTable section, boolean saveMetadata) {
        ConfigTable map = super.saveTo(section, saveMetadata);
        KeyValue.addAttributes(map, new KeyValue[]{
                new KeyValue("DisableDemoMode", demoDisabled),
                new KeyValue("BlockOverviewMapLevels", overviewBlocked),
                new KeyValue("Is3dAllowed", is3dAllowed),
                new KeyValue("MapDescription", mapDescription),
        });
        if (version >= 10) {
            KeyValue.addAttributes(map, new KeyValue[]{
                    new KeyValue("ContentId", contentKey == null ? "" : contentKey.toString()),
                    new KeyValue("LicenseId", TextUtils2.bytesToHex(license)),
                    new KeyValue("EncryptionMode", minY),
                    new KeyValue("ContentKeyId", minX),
                    new KeyValue("MapName", mapName),
                    new KeyValue("MapRelatedName", relatedName),
                    new KeyValue("ProductId", productId),
                    new KeyValue("MapVersion", mapVersion),
                    new KeyValue("Remotekeynr", minZoom),
                    new KeyValue("CenterPoint", centerPoint != null ? centerPoint.toString() : ""),
            });
        }
        // Levels are written with consecutive indices starting at 0, which loadFrom needs because
        // it stops at the first gap.
        if (descriptors != null) {
            int i = 0;
            for (MapMarker mapRef : descriptors) {
                KeyValue.addAttributes(map, new KeyValue[]{
                        new KeyValue("mapName" + i, mapRef.name),
                        new KeyValue("mapType" + i, mapRef.type),
                });
                i++;
            }
        }
        // Aliases are written as alias0, alias1, ..., each in the line form that AtlasInfo
        // produces.
        if (aliases != null) {
            int i = 0;
            for (AtlasInfo aliase : aliases) {
                KeyValue property = new KeyValue("alias" + i, aliase.appendTo(new StringBuffer()).toString());
                KeyValue.addAttribute(map, property);
                i++;
            }
        }
        return map;
    }

    /**
     * Returns the index of the level whose scale divided by 2^levels is closest to the target,
     * keeping the earlier index on ties. It returns -1 when there are no levels. For example, with
     * getLevels() of 2 each scale is divided by 4.
     */
    public int nearestDescriptor(double min) {
        int grade = 1 << getLevels();
        int sc = descriptors.size();
        double maxDiff = 9999999999.0;
        int bestIndex = -1;
        for (int i = 0; i < sc; i++) {
            double diff = MathUtil.abs(getDescriptor(i).getScale() / grade - min);
            if (diff < maxDiff) {
                maxDiff = diff;
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    public int descriptorSize() {
        return descriptors.size();
    }

    /**
     * Center Point
     */
    public Coordinate getCenterPoint() {
        return centerPoint;
    }

    /**
     * Kopiert alle Werte der Quelle in diese Instanz.
     * <p/>
     * ACHTUNG: referenzen in Arrays sind geichzeitig! (z.B. MapDescriptors)
     */
    public void copyFrom(OfflineMap source) {
        // Also copies currentMapIdx. productId, mapName, relatedName, settings, aliases and
        // siblings are not assigned here.
        super.copyFrom(source);
        demoDisabled = source.demoDisabled;
        overviewBlocked = source.overviewBlocked;
        is3dAllowed = source.is3dAllowed;
        flagO = source.flagO;
        mapDescription = source.mapDescription;
        descriptors = source.descriptors;
        currentMapIdx = source.currentMapIdx;
        mapSizeMB = source.mapSizeMB;
    }

    /**
     * Delegates to the current level's descriptor.
     */
    @Override
    public int appendTo(StringBuffer str) {
        return getMapFile().appendTo(str);
    }

    /**
     * Returns the two characters inside the first parentheses of mapName, or "". For example,
     * "Alps (25)" gives "25", while "Alps (250)" gives "" because end minus start is not 3.
     */
    public String getScaleFromName() {
        if (mapName != null) {
            int start = mapName.indexOf('(');
            int end = mapName.indexOf(')');
            if ((start < end) && ((end - start) == 3)) {
                return mapName.substring(start + 1, end);
            }
        }
        return "";
    }

    public int getVersion() {
        // A non-cached map takes the version of its first cached sibling, so a local copy decides
        // which version is used.
        if (!isCached()) {
            // Pruefe, ob es gecachte Dateien gibt
            ObjectList<OfflineMap> siblings = findSiblings(true, null);
            OfflineMap cachedFile = null;
            if (siblings.size() > 0) {
                // Nehme den lokal gespeicherten Eintrag
                cachedFile = siblings.get(0);
                return cachedFile.getVersion();
            }
        }
        // Nehme die Version, die der Benutzer benutzen moechte
        int userSpec = settings.getInt("MapCurUseVersion");
        return userSpec;
    }

    /**
     * Returns the type string of the current level's marker.
     */
    public String getCurrentName() {
        return descriptors.elementAt(currentMapIdx).type;
    }

    /**
     * The unchecked cast is erased at runtime, so any Throwable is thrown unchanged without a
     * throws clause. The return type lets callers write "throw sneakyThrow(x)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Level descriptor for alias maps. Containment and center are taken from the owning AtlasLayer
     * instead of the copied level bounds, so one copied level can serve a smaller alias region.
     */
    public static class AliasDescriptor extends MapDescriptor {
        /**
         * Liefert wahr wenn sich eine Position in der Grenze des Alias-Atlas befindet.
         */
        @Override
        public boolean contains2(Coordinate p) {
            // Uses the alias's own bounds. Only an owner that is not an AtlasLayer falls back to
            // the copied level bounds, after logging.
            if (getOwnerMap() instanceof AtlasLayer) {
                return ((AtlasLayer) getOwnerMap()).contains2(p);
            } else {
                AppLog.logErrorLine("MapDescriptorAlias should not contain an atlas which is not a MapAtlasAlias, nor should it be null! " + getOwnerMap());
            }
            return super.contains2(p);
        }

        /**
         * Vergleicht mit anderer Instanz.
         */
        @Override
        public boolean equals(Object obj) {
            // Besides the base comparison, both aliases must belong to owners with the same nick
            // name. The same level under two alias maps therefore stays distinct.
            if (!super.equals(obj) || !(obj instanceof AliasDescriptor)) {
                return false;
            }
            AliasDescriptor other = (AliasDescriptor) obj;
            return getOwnerMap().nickName.equals(other.getOwnerMap().nickName);
        }

        /**
         * Liefert den Hashcode
         */
        @Override
        public int hashCode() {
            // Uses the descriptor's own nickName field, not the owner's.
            return nickName.hashCode();
        }

        @Override
        public int[] getCenterPoint() {
            // Converts the alias's location to grid coordinates on this level when both are
            // available. Otherwise it logs and falls back to the base center.
            if (getOwnerMap() instanceof AtlasLayer) {
                Coordinate p = ((AtlasLayer) getOwnerMap()).getLocation();
                if (p != null) {
                    int[] pts = locationToGrid(p);
                    if (pts != null) {
                        return pts;
                    }
                }
            } else {
                AppLog.logErrorLine("MapDescriptorAlias should not contain an atlas which is not a MapAtlasAlias, nor should it be null! " + getOwnerMap());
            }
            AppLog.logErrorLine("MapDescriptorAlias Could not find proper center point?" + getOwnerMap());
            return super.getCenterPoint();
        }

    }
}
