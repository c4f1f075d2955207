/*
 * Describes one offline map: its pixel size, the geographic reference sections that tie pixels to
 * coordinates, and a lazily loaded MapData block with tile layout, projection, encryption settings
 * and optional tile bounding boxes. The static methods scan map folders and gather descriptors
 * from every recognised map source. A descriptor's geometry is read in loadFrom, and the MapData
 * block is filled only when the cio flag is set. getMapData reloads from the map.mf file on first
 * use, so most instance methods work even when construction skipped the data block. Coordinate
 * lookups go through the projection, while tile lookups go through the tile source and the
 * bounding boxes.
 */
package app.atlas;

import app.core.AppLog;
import app.core.ByteData;
import app.core.ConfigTable;
import app.core.ObjectList;
import app.core.RotatingList;
import app.core.TextUtils2;
import app.core2.FilePath;
import app.core2.KeyValue;
import app.io.cipher.CipherInputStream;
import mapsource.MapSourceType;
import mapsource.Pk2MapType;
import app.geo.GridProjection;
import app.geo.OsmProjection;
import app.geo.Projection2;
import app.geo.ReferenceSection;
import app.io.EntryInputStream;
import app.io.FileJob;
import app.io.FileList;
import app.io.JpegHeaderStream;
import app.io.MapResourceCache;
import app.keys.DeviceKeys;
import app.license.LicenseManager;
import app.license.LicenseService;
import app.maps2.OsmTileSource;
import app.maps2.TileSource;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.geo3.MapSource;
import java.util.Vector;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.DeviceIdentity;

public class MapDescriptor extends MapDescriptor2 implements MapSource {

    // ----------------------------------------
    //
    // Types
    //
    // ----------------------------------------

    public static class MapData {
        public String mapName;
        public String mapPrefix;
        public String mapSubPath;
        public int tiledColumns;
        public int tiledRows;
        public int tiledWidth;
        public int tiledHeight;
        public int tiledDelimiter;
        public int contentKeyId;
        public int encryptionMode;
        /**
         * Starts as an empty wrapper around a null array, so code that reads contentKey.data gets
         * null rather than a null wrapper when no key was loaded.
         */
        ByteData contentKey = new ByteData((byte[])null);
        public byte[] license;
        public int remoteKeyNr;
        public float tiledScale = 1.0f;
        public float csScale = 1.0f;
        public int mapVersion = 0;
        public Projection2 projection = null;
        public TileSource tileSource = null;

        // Tile bounding boxes

        private int[] tileColumnStarts;
        private int[] tileRowStarts;
        private int[] tileColumnEnds;
        private int[] tileRowEnds;

        public boolean isVirtual;
        public BoundingBox bounds;
        public Coordinate refPoint;
        public double scale;

        public String getTileText(String path, int x, int y) {
            return getLocalizedTileText(path, x, y, true);
        }

        /**
         * Strips a version suffix from the path when removeVersionSuffix returns something;
         * otherwise the path is used as given. The tile source then builds the final name from it.
         */
        public String getLocalizedTileText(String path, int x, int y, boolean withMapSuffix) {
            if (path != null) {
                String localized = MapResourceCache.removeVersionSuffix(path);
                if (localized != null) {
                    path = localized;
                }
            }
            return tileSource.buildPath(path, x, y, withMapSuffix);
        }

        public String getTileAt(int x, int y) {
            // Both bounds are exclusive, so x == tiledColumns yields null.
            return x < tiledColumns && y < tiledRows
                ? tileSource.tileUrl(x, y)
                : null;
        }

        /**
         * Integer division maps a pixel to its tile. For example, with tiledWidth 256, pixel 600
         * falls in column 2. A zero tile size throws ArithmeticException.
         */
        public int toTileColumn(int x) {
            return x / tiledWidth;
        }

        public int toTileRow(int y) {
            return y / tiledHeight;
        }
    }

    // ----------------------------------------
    //
    // MapDescriptor  (Instance Data)
    //
    // ----------------------------------------

    public int mapIndex = -1;

    /**
     * Set by the file constructor or by setOwner. loadFrom reads it, so it must be set before
     * loading for owner values to apply.
     */
    private app.atlas.OfflineMap owner2;
    public RotatingList<MapDescriptor> subMaps;
    public int width;
    public int height;
    private String basePath;
    /**
     * Each section holds reference points whose first and third entries act as opposite corners.
     * The first three entries form the triangle that contains2 tests.
     */
    ReferenceSection[] refSections;
    public MapData data2;

    // ----------------------------------------
    //
    // Constructors
    //
    // ----------------------------------------

    MapDescriptor() {
        super(1);
    }

    public MapDescriptor(String o_mapDataFile, boolean createOnly, app.atlas.OfflineMap owner) throws Exception {
        // The argument chosen depends only on whether the path contains "/net/".
        super(o_mapDataFile.indexOf("/net/") == -1
            ? 1
            : 13);

        // The owner is stored before loading because loadFrom copies key, license and version data
        // from it when its version is 10 or higher.
        if (owner != null) {
            owner2 = owner;
        }

        loadFromString(createOnly, o_mapDataFile);
        // The map path is set after loading, to the parent folder of the descriptor file with a
        // trailing slash. getPath and the tile paths build on it.
        setMapPath(FileJob.parentPath(o_mapDataFile) + "/");
    }

    public MapDescriptor(byte[] data, int caps) throws Exception {
        super(1);
        // Loading with cio false reads only the geometry, so MapData is built later by getMapData.
        loadBytes(false, data, "");
        archiveId = caps;
    }

    // ----------------------------------------
    //
    // MapDescriptor (Static Methods)
    //
    // ----------------------------------------

    public static MapDescriptor2[] createDescriptors() {
        return loadAll(1);
    }

    private static boolean isWanderreitkarteName(String string) {
        return "Wanderreitkarte".equalsIgnoreCase(string);
    }

    /**
     * Gathers results from each file found under one folder into the shared lists e and b. A file
     * that fails to load appends its message to eh, separated by a blank line, and is logged. The
     * loop then moves on, so one bad map does not stop the scan.
     */
    private static void loadMapDescriptors(String path, StringBuffer eh,
        ObjectList<MapDescriptor> e, ObjectList<app.atlas.OfflineMap> b) throws Exception {
        FileList found = new FileList(
            2,
            new String[]{ path },
            ".garlenix");

        for (int i = 0, n = found.size(); i < n; i++) {
            FileList.Entry entry = found.entryAt(i);

            MapSourceType type = MapSourceType.forPath(entry.getUrl());
            // Files that no map source type claims are skipped quietly.
            if (type == null) continue;

            try {
                mapsource.MapSource loaded = type.load(entry.getUrl());

                if (loaded.getTiles() != null) {
                    e.addAll(loaded.getTiles());
                }

                // Owning maps are collected only when the caller passes a list.
                if (b != null && loaded.getMap() != null) {
                    b.add(loaded.getMap());
                }
            } catch (Exception ex) {
                if (eh != null) {
                    eh.append("\n\n");
                    eh.append(ex.getMessage());
                }

                AppLog.logErrorTrace(
                    "Loading mapdescriptors failed! " + ex.getMessage() + "\'", ex);
            }
        }
    }

    /**
     * Scans pathStart first, then the app and internal "maps/" folders of each storage directory.
     * A folder is skipped when it equals pathStart or when its drive-prefix status differs from
     * that of pathStart. An error in one storage directory is logged, and the remaining
     * directories are still scanned.
     */
    public static MapDescriptor2[] getMapDescriptors(String pathStart, StringBuffer eh,
        ObjectList<app.atlas.OfflineMap> maps) throws Exception {
        ObjectList<MapDescriptor> e = new ObjectList<MapDescriptor>();
        loadMapDescriptors(pathStart, eh, e, maps);

        boolean startHasDrive = hasDrivePrefix(pathStart);
        FilePath[] dirs = app.core2.StorageDirs.listMaps(true);
        for (int i = 0; i < dirs.length; i++) {
            try {
                if (dirs[i].appPath != null) {
                    String path = TextUtils2.withTrailingSlash(dirs[i].appPath) + "maps/";
                    if (!path.equals(pathStart) && startHasDrive == hasDrivePrefix(path)) {
                        loadMapDescriptors(path, eh, e, maps);
                    }
                }

                if (dirs[i].internPath != null) {
                    String path = TextUtils2.withTrailingSlash(dirs[i].internPath) + "maps/";
                    if (!path.equals(pathStart) && startHasDrive == hasDrivePrefix(path)) {
                        loadMapDescriptors(path, eh, e, maps);
                    }
                }
            } catch (Exception ex) {
                AppLog.writeLog("E = " + ex);
            }
        }

        return e.toArray(new MapDescriptor2[e.size()]);
    }

    /**
     * Looks for a colon at index 5 or later, so the colon in a scheme like "file:" at index 4 is
     * not counted.
     */
    private static boolean hasDrivePrefix(String pathStart) {
        return pathStart.indexOf(':', 5) > 0;
    }

    // ----------------------------------------
    //
    // MapDescriptor (Instance Methods)
    //
    // ----------------------------------------

    public void copyFrom(MapDescriptor vfs) {
        // References such as subMaps and refSections are assigned, not cloned, so both descriptors
        // share the same list and array afterwards.
        super.copyFrom(vfs);

        owner2 = vfs.owner2;
        mapIndex = vfs.mapIndex;
        subMaps = vfs.subMaps;
        refSections = vfs.refSections;
        width = vfs.width;
        height = vfs.height;
        basePath = vfs.basePath;
        centerPoint = vfs.centerPoint;
    }

    /**
     * The list is created on the first add. Later adds skip any entry that equals one already
     * there, and equality is by nickName, width and height.
     */
    public void addSubMap(MapDescriptor msf) {
        if (subMaps == null) {
            subMaps = new RotatingList<MapDescriptor>();
            subMaps.append(msf);
        } else if (!subMaps.contains(msf)) {
            subMaps.append(msf);
        }
    }

    public void clearSubMaps() {
        subMaps = null;
    }

    /**
     * Hands the text to the owning map, which appends its online key for the given zoom and tile.
     * Without an owner the text comes back unchanged, including null.
     */
    private String localizeText(String text, int zoom, int x, int y) {
        OfflineMap mapFile = getOwnerMap();
        return mapFile != null
            ? mapFile.appendOnlineKey(text, zoom, x, y)
            : text;
    }

    public Coordinate getCenterCoordinate() {
        // Returns null when there is no section or the first section has no points. Otherwise it
        // reads points 0 and 2 of the first section as opposite corners.
        if (refSections == null || refSections.length < 1 || refSections[0].referencePoints.length <= 0) {
            return null;
        }

        Coordinate a = refSections[0].referencePoints[0].latLon;
        Coordinate b = refSections[0].referencePoints[2].latLon;

        double lat1 = a.getLatitude();
        double lat2 = b.getLatitude();
        double lon1 = a.getLongitude();
        double lon2 = b.getLongitude();

        // Longitude is the plain midpoint. For example, 10 and 12 give 11.
        lon1 += (lon2 - lon1) * 0.5;

        double latPart1 = Math.sin(Math.toRadians(lat1));
        double latPart2 = Math.sin(Math.toRadians(lat2));

        // Averages the sines of the two latitudes, then converts back, rather than averaging the
        // degrees. For example, 0 and 60 degrees give asin(0.433), which is about 25.7 degrees
        // instead of 30. The sign is kept, so southern latitudes stay negative.
        lat1 = latPart2 + ((latPart1 - latPart2) * 0.5);
        lat1 = Math.toDegrees(Math.asin(lat1));

        return new Coordinate(lat1, lon1, 0.0F);
    }

    /**
     * Checks whether the point lies between corner points 0 and 2 of any section. With no sections
     * every point counts as overlapping.
     */
    public boolean overlapsCoordinate(Coordinate pkt) {
        if (refSections == null || refSections.length < 1) {
            return true;
        }

        for (int i = 0; i < refSections.length; i++) {

            if (pkt.isBetween(refSections[i].referencePoints[0].latLon,
                refSections[i].referencePoints[2].latLon)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Returns true for the first bounding box that holds the tile on both axes, with both ends
     * inclusive. For example, a box of columns 2 to 5 accepts x=5 and rejects x=6. When there are
     * no boxes, this returns false. A null data argument falls back to this descriptor's own data.
     */
    public boolean containsTile(MapData data, int x, int y) {
        if (data == null) {
            data = getMapData();
        }

        if (data.tileColumnStarts != null) {
            for (int i = 0; i < data.tileColumnStarts.length; i++) {
                if (data.tileColumnStarts[i] > x || data.tileRowStarts[i] > y) {
                    continue;
                }

                if (data.tileColumnEnds[i] < x || data.tileRowEnds[i] < y) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    /** Ueberprueft das uebergebene Koordinaten-Array auf einen Schnittpunkt mit den Referenzpunkten der Karte. */
    public boolean containsAnyCoordinate(ObjectList<? extends Coordinate> coords) {
        // Lists with more than 32 entries are sampled. For example, with 100 coordinates the loop
        // tests indexes 0, 32, 64 and 96, and the final check covers index 99.
        int step = coords.size() > 32 ? 32 : 1;
        Object[] data = coords.backingArray();

        for (int i = 0, n = coords.size(); i < n; i += step) {
            if (contains2((Coordinate) data[i])) {
                return true;
            }
        }

        // The last entry is always tested, so a path that only ends inside the map still matches.
        // An empty list returns false.
        return coords.size() > 0 && contains2(coords.elementAt(coords.size() - 1));
    }

    public int[] toPixelPoint(Coordinate coord) {
        int[] pixel = null;

        try {
            // If the projection throws, pixel is still null, and the catch leaves it that way.
            pixel = getMapData().projection.coordToPixel(coord);
            // Pixels with a negative row or column, and pixels at or beyond width or height, count
            // as outside the map and give null.
            if (pixel == null
                || pixel[0] < 0 || pixel[1] < 0
                || width <= pixel[0] || height <= pixel[1]) {
                pixel = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.logErrorLine("toXyPoint() " + ex);
        }

        return pixel;
    }

    /**
     * Only the upper bounds are checked here, and they are exclusive. When tile boxes exist, the
     * pixel is turned into a tile index and tested against them. Without boxes, any pixel within
     * the size counts as inside.
     */
    public boolean isInsideMap(int x, int y) {
        if (x < width && y < height) {
            MapData data = getMapData();

            if (data.tileColumnStarts != null) {
                return containsTile(data, data.toTileColumn(x), data.toTileRow(y));
            }

            return true;
        }

        return false;
    }

    public OfflineMap getOwnerMap() {
        return owner2;
    }

    public boolean isHiddenFlag() {
        // Reads bit 0x20 of the inherited type flags. loadFrom sets bit 0x10 of the same field for
        // grid projections.
        return (type & 0x20) != 0;
    }

    /**
     * Packed maps are never listable. Other maps are listable unless the hidden bit is set.
     */
    public boolean isListable() {
        if (isPackedFormat()) {
            return false;
        }
        return !isHiddenFlag();
    }

    /**
     * Depends on the tile source type, not the projection, and it loads MapData if needed.
     */
    public boolean isProjected() {
        MapData data = getMapData();
        return data.tileSource instanceof OsmTileSource;
    }

    /**
     * Gets the center of this map in absolute pixel coordinates
     */
    public int[] getCenterPoint() {
        MapData data = getMapData();
        int[] center;

        // Uses only the first bounding box. Its middle tile is found with integer halving and then
        // scaled to pixels. For example, columns 2 to 6 with 256-pixel tiles give (4/2+2)*256 =
        // 1024.
        if (data.tileColumnStarts != null  && data.tileColumnStarts.length > 0) {
            int x1 = data.tileColumnStarts[0];
            int x2 = data.tileColumnEnds[0];
            int y1 = data.tileRowStarts[0];
            int y2 = data.tileRowEnds[0];

            int x = ((x2 - x1) / 2) + x1;
            int y = ((y2 - y1) / 2) + y1;

            x *= data.tiledWidth;
            y *= data.tiledHeight;

            center = new int[] { x, y };
        } else {
            // Maps without tile boxes use the middle of the full pixel size.
            center = new int[] { width / 2, height / 2 };
        }

        return center;
    }

    public boolean isPackedFormat() {
        MapData data = getMapData();
        String path;

        // The map's sub path is preferred, and the descriptor's own folder is used when the sub
        // path is empty.
        path = data.mapSubPath;
        if (path == null || path.length() == 0) {
            path = mapPath;
        }

        if (path == null) {
            return false;
        }

        // A path containing "properties" is never treated as a .pk archive, but the .mbtiles
        // suffix test below still applies to it.
        boolean isProperties = path.indexOf("properties") != -1;

        if (!isProperties && path.indexOf(".pk") != -1) {
            return true;
        }

        if (!isProperties && path.indexOf(".pk2/") != -1) {
            return true;
        }

        // The suffix test ignores case and surrounding spaces.
        return path.toLowerCase().trim().endsWith(".mbtiles");
    }

    /**
     * Builds cipher settings only for encryption modes 1, 3 and 4, and only mode 4 passes the
     * remote key number. Any other mode returns null.
     */
    public CipherInputStream.CipherConfig createLayerInfo() {
        MapData data = getMapData();

        switch (data.encryptionMode) {
            case 1:
                return new CipherInputStream.CipherConfig(1, data.contentKey.data, data.contentKeyId, 0);

            case 3:
                return new CipherInputStream.CipherConfig(3, data.contentKey.data, data.contentKeyId, 0);

            case 4:
                return new CipherInputStream.CipherConfig(4, data.contentKey.data, data.contentKeyId, data.remoteKeyNr);
        }

        return null;
    }

    /**
     * Modes 0 and 5 get a header stream that takes the version-based encryption flag. Modes 1, 3
     * and 4 get a cipher stream built with the same values createLayerInfo uses, plus the given
     * settings. Other modes return null.
     */
    public EntryInputStream createLayer(CipherInputStream.CipherConfig info) {
        MapData data = getMapData();

        switch (data.encryptionMode) {
            case 0:
            case 5:
                return new JpegHeaderStream(getEncryptionFlag());

            case 1:
                return new CipherInputStream(1, data.contentKey.data, data.contentKeyId, 0, info);

            case 3:
                return new CipherInputStream(3, data.contentKey.data, data.contentKeyId, 0, info);

            case 4:
                return new CipherInputStream(4,
                    data.contentKey.data,
                    data.contentKeyId,
                    data.remoteKeyNr,
                    info);
        }

        return null;
    }

    /**
     * Loads the data block on first use by reading map.mf with cio set. If that fails, the map
     * list is rebuilt once and the read is tried again. A second failure raises a RuntimeException
     * that carries both the error and any text gathered during the rebuild.
     */
    public MapData getMapData() {
        if (data2 == null) {
            StringBuffer e1 = new StringBuffer();

            try {
                loadFromString(true, getPath());
            } catch (Exception ee) {
                try {
                    OfflineMap.listMapsSorted(7, e1);
                    loadFromString(true, getPath());
                } catch (Exception e) {
                    throw new RuntimeException(StringTable.mapOpenFailed + "\n"
                        + e.getMessage() + " ( " + e1 + " )", e);
                }
            }
        }

        return data2;
    }

    /**
     * Compares the ground distance covered by the first 100 pixel columns in each map. For
     * example, 500 m here against 250 m in the other map gives 2.0.
     */
    public double getScaleRatio(MapDescriptor example) {
        MapData data = getMapData();
        Projection2 proj = data.projection;

        MapData exdat = example.getMapData();
        Projection2 exproj = exdat.projection;

        double tile = proj.pixelToCoord(0, 0).distanceTo(proj.pixelToCoord(100, 0));
        double extile = exproj.pixelToCoord(0, 0).distanceTo(exproj.pixelToCoord(100, 0));

        return tile / extile;
    }

    @Override
    public String getPath() {
        // Without a map path the bare name is returned, so it resolves against the current
        // location.
        return mapPath != null ? FileJob.joinPath(mapPath, "map.mf") : "map.mf";
    }

    public void setOwner(OfflineMap mapFile1) {
        owner2 = mapFile1;
    }

    /**
     * Versions 7 and above return 1; older versions return 0.
     */
    public int getEncryptionFlag() {
        return version >= 7
            ? 1
            : 0;
    }

    @Override
    public MapDescriptor getMapFile() {
        return this;
    }

    /**
     * Does nothing until MapData exists. Grid projections supply their own scale. Other
     * projections divide the distance from pixel (0,0) to pixel (0,width) by width.
     */
    public void updateScale() {
        if (data2 == null) return;

        if (data2.projection instanceof GridProjection) {
            data2.scale = ((GridProjection) data2.projection).scale;
        } else {
            Coordinate ul = data2.projection.pixelToCoord(0, 0);
            Coordinate ur = data2.projection.pixelToCoord(0, width);
            double coordDist = ul.distanceTo(ur);
            data2.scale = coordDist / width;
        }
    }

    /**
     * Produces a label of whole kilometres, width by height. For example, 12345 m by 8200 m gives
     * "12x8km". It returns null for grid or missing projections, when either side is under 1 km,
     * or when the projection throws.
     */
    public String getScaleLabel() {
        MapData data = getMapData();
        Projection2 proj = data.projection;

        if (proj instanceof GridProjection || proj == null) {
            return null;
        }

        try {
            Coordinate ul = proj.pixelToCoord(0, 0);
            Coordinate ur = proj.pixelToCoord(width, 0);
            Coordinate lr = proj.pixelToCoord(0, height);

            // The cast to int happens before the division, so the kilometres are truncated, not
            // rounded.
            int coordDistLR = (int) ul.distanceTo(ur) / 1000;
            int coordDistL = (int) ul.distanceTo(lr) / 1000;

            if (coordDistLR == 0 || coordDistL == 0) return null;
            return "" + coordDistLR + 'x' + coordDistL + "km";
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void loadFrom(boolean cio, ConfigTable tbl, String key) throws Exception {
        super.loadFrom(cio, tbl, key);

        // keystr is used only to label error messages, and it falls back to the nick name when no
        // key is given.
        String keystr = (key != null)
            ? key
            : "";

        if (keystr.equals("") && nickName != null) {
            keystr = nickName;
        }

        try {
            width = tbl.getRequiredInt("MapWidth");
            height = tbl.getRequiredInt("MapHeight");

            // Versions up to 2 store three corner points. They become one reference section whose
            // pixel corners are (0,0), (width,0) and (width,height).
            if (version <= 2) {
                Coordinate tl = new Coordinate(
                    tbl.getRequiredString("RefPointTopLeftLat"),
                    tbl.getRequiredString("RefPointTopLeftLon"));
                Coordinate tr = new Coordinate(
                    tbl.getRequiredString("RefPointTopRightLat"),
                    tbl.getRequiredString("RefPointTopRightLon"));
                Coordinate br = new Coordinate(
                    tbl.getRequiredString("RefPointBottomRightLat"),
                    tbl.getRequiredString("RefPointBottomRightLon"));
                refSections = new ReferenceSection[] {
                        new ReferenceSection(
                            new int[] {
                              0, width, width
                            },
                            new int[] {
                              0, 0, height
                            },
                            new Coordinate[] { tl, tr, br })
                    };
            }

            // Reads RefSection0, RefSection1 and so on until a key is missing. At least one
            // section is required.
            if (version >= 3) {
                Vector<ReferenceSection> sections = new Vector<ReferenceSection>();

                for (int i = 0;; i++) {
                    String line = (String) tbl.get("RefSection" + i);

                    if (line == null) {
                        refSections = new ReferenceSection[sections.size()];

                        for (int j = 0; j < refSections.length; j++) {
                            refSections[j] = (ReferenceSection) sections.elementAt(j);
                        }

                        if (refSections.length <= 0) {
                            throw new Exception("No Reference Section found!");
                        }

                        break;
                    } else {
                        ReferenceSection section = new ReferenceSection(line);
                        sections.addElement(section);
                    }
                }
            }
        } catch (RuntimeException xe) {
            // Runtime errors from missing or bad keys become checked exceptions tagged with the
            // descriptor key.
            throw new Exception("MapDescriptor1(\"" + keystr + "\") " + xe.getMessage());
        }

        // Without cio only the size and reference sections are loaded, and any existing MapData is
        // left as it is.
        if (!cio) {
            return;
        }

        // An existing data block is reused, so values not present in the table keep their earlier
        // contents.
        if (data2 == null) {
            data2 = (new MapData());
        }

        try {
            data2.mapName = tbl.getRequiredString("MapName");
            data2.mapPrefix = tbl.getRequiredString("MapPrefix");
            data2.mapSubPath = tbl.getRequiredString("MapPath");
            if (version >= 4) {
                data2.projection = Projection2.fromString(
                    tbl.getRequiredString("Projection"),
                    refSections);
                // Grid projections set bit 0x10 in the inherited type flags.
                if (data2.projection instanceof GridProjection) {
                    type |= 0x10;
                }
            } else {
                data2.projection = Projection2.fromString(null, refSections);
            }
            data2.tiledColumns = tbl.getRequiredInt("TiledColumns");
            data2.tiledRows = tbl.getRequiredInt("TiledRows");
            data2.tiledWidth = tbl.getRequiredInt("TiledWidth");
            data2.tiledHeight = tbl.getRequiredInt("TiledHeight");
            data2.tiledDelimiter = tbl.getInt("TiledDelimiter");
            data2.contentKeyId = tbl.getInt("ContentKeyId");
            data2.mapVersion = tbl.getInt("MapVersion");

            // For owners of version 10 or higher, the owner's values replace those just read from
            // the table. The content key is copied only when it has more than 10 bytes.
            if (owner2 != null && owner2.version >= 10) {

                if (owner2.contentKey != null && owner2.contentKey.data != null
                    && owner2.contentKey.data.length > 10) {
                    data2.contentKey = owner2.contentKey;
                }

                if (owner2.license != null) {
                    data2.license = owner2.license;
                }

                data2.encryptionMode = owner2.minY;
                data2.contentKeyId = owner2.minX;
                data2.mapName = owner2.mapName;
                data2.remoteKeyNr = owner2.minZoom;
                data2.mapVersion = owner2.mapVersion;
                data2.bounds = owner2.boundingBox;
                data2.refPoint = owner2.centerPoint;

                // The version is replaced by the owner's version, which is at least 10, so the
                // tile-box block below is skipped for these maps.
                version = owner2.version;
                if (isPackedFormat()) {
                    nickName = Pk2MapType.qualifyName(owner2, nickName);
                }
            } else {
                // From version 5 the mode is stored explicitly. Older descriptors use mode 1
                // whenever a content key id is present.
                if (version >= 5) {
                    data2.encryptionMode = tbl.getInt("EncryptionMode");
                } else if (data2.contentKeyId != 0) {
                    data2.encryptionMode = 1;
                }

                if (version >= 6) {
                    String C = tbl.getString("ContentId");
                    if (C != null && C.trim().length() > 0) {
                        data2.contentKey = new ByteData(C);
                    }

                    String licStr = tbl.getString("LicenseId");
                    if (licStr != null && licStr.trim().length() > 0) {
                        // The license is stored as hex text and turned into bytes here.
                        data2.license = TextUtils2.hexToBytes(licStr);
                    }

                    data2.remoteKeyNr = tbl.getInt("Remotekeynr");
                }
            }

            // Tile boxes are read only for exactly version 9. A count of zero leaves empty,
            // non-null arrays, and then containsTile and isInsideMap reject every tile.
            if (version == 9) {
                int count = tbl.getInt("TiledBBoxesCount");

                data2.tileColumnStarts = new int[count];
                data2.tileRowStarts = new int[count];
                data2.tileColumnEnds = new int[count];
                data2.tileRowEnds = new int[count];

                for (int i = 0; i < count; i++) {
                    data2.tileColumnStarts[i] = tbl.getRequiredInt("TiledColumnsStart_" + i);
                    data2.tileRowStarts[i] = tbl.getRequiredInt("TiledRowsStart_" + i);
                    data2.tileColumnEnds[i] = tbl.getRequiredInt("TiledColumnsEnd_" + i);
                    data2.tileRowEnds[i] = tbl.getRequiredInt("TiledRowsEnd_" + i);
                }
            }

            data2.isVirtual = tbl.getBoolean("Virtual");

            // The scale is computed after the projection is set, because updateScale depends on
            // it.
            updateScale();

            // The tile source is parsed last and receives this descriptor, so every field it might
            // read is already filled in.
            data2.tileSource = TileSource.parse(this, tbl.getString("TileInfo"));
        } catch (RuntimeException xe) {
            throw new Exception("MapDescriptor2(\"" + keystr + "\") " + xe.getMessage());
        }
    }

    @Override
    public ConfigTable saveTo(ConfigTable tbl, boolean cio) {
        // Old descriptors are raised to version 3 because the corners are written back as
        // RefSection entries, the version 3 format.
        if (version <= 2) {
            version = 3;
        }

        ConfigTable _super = super.saveTo(tbl, cio);

        KeyValue.addAttributes(
            _super,
            new KeyValue[] {
                new KeyValue("MapWidth", width),
                new KeyValue("MapHeight", height)
            });

        if (refSections != null) {
            for (int i = 0; i < refSections.length; i++) {
                KeyValue.addAttribute(
                    _super, new KeyValue("RefSection" + i, refSections[i].toString()));
            }
        }

        // Writing MapData fields may load the data block first through getMapData.
        if (cio) {
            MapData data = getMapData();
            KeyValue.addAttributes(
                _super,
                new KeyValue[] {
                    new KeyValue("MapName", data.mapName),
                    new KeyValue("MapPrefix", data.mapPrefix),
                    new KeyValue("TiledColumns", data.tiledColumns),
                    new KeyValue("TiledRows",data.tiledRows),
                    new KeyValue("TiledWidth", data.tiledWidth),
                    new KeyValue("TiledHeight", data.tiledHeight)
                });
        }

        return _super;
    }

    @Override
    public int getZoom() {
        // Returns -1 for maps whose tile source is not an OSM tile source.
        return isProjected() ? ((OsmTileSource) (getMapData().tileSource)).getZoom() : -1;
    }

    public String getLocalizedTileName(int x, int y) {
        // getTileAt returns null for tiles beyond the grid, and that null is passed to the owner's
        // localisation step.
        return localizeText(getMapData().getTileAt(x, y), getZoom(), x, y);
    }

    @Override
    public int[] toPixels(Coordinate coord, int[] dest) {
        int[] pixels;

        try {
            // On failure the result is a new {0,0} array and not dest, so callers should use the
            // returned array.
            pixels = getMapData().projection.coordToPixelInto(coord, dest);
        } catch (Exception ex) {
            AppLog.logErrorTrace("toXyPoint() ", ex);
            pixels = new int[] { 0, 0 };
        }

        return pixels;
    }

    public String getTileFileName(int x, int y) {
        MapData data = getMapData();
        // Joins the map folder and sub path with a trailing slash. The tile name then has any
        // version suffix removed and the map suffix included.
        return data.getTileText(TextUtils2.withTrailingSlash(mapPath + data.mapSubPath), x, y);
    }

    /**
     * Returns the map folder, or the tile folder when tiles is true, with any version suffix
     * removed.
     */
    @Override
    public String getUnversionedPath(boolean tiles) {
        MapData data = getMapData();
        String tilePath = tiles ? mapPath + data.mapSubPath : mapPath ;
        String localized = MapResourceCache.removeVersionSuffix(tilePath);
        return localized != null ? localized : tilePath;
    }

    @Override
    public int appendTo(StringBuffer eh) {
        MapData data = getMapData();
        boolean failed = false;

        switch (data.encryptionMode) {
            case 3:  {
                try {
                    if (LicenseManager.getInstance().findLicense(data.contentKey.data) == null) {
                        return 2;
                    }
                } catch (Exception ee) {
                    return 2;
                }

                break;
            }

            case 4: {
                // Mode 4 accepts only remote key numbers 0, 2 and 3.
                if (data.remoteKeyNr == 1 || data.remoteKeyNr < 0 || data.remoteKeyNr > 3) {
                    AppLog.logErrorLine(
                        "EncryptionMode: ENCRYPTION_MODE_PROF with remotekeynr not \"0,2,3\" ist not implemented yet! "
                        + data.remoteKeyNr);
                    failed = true;
                }

                break;
            }

            default:
                break;
        }

        // Only an unsupported remote key number goes on to the device key check
        if (!failed) {
            return 0;
        } else if (data.contentKeyId == 0) {
            return 0;
        }

        DeviceKeys.ContentKey ck = null;

        try {
            ck = DeviceIdentity.getInstance().createContentKey(null, data.remoteKeyNr);
        } catch (Exception ex) {
            AppLog.logErrorLine("Could not create ContentKey!");
            if (eh != null) eh.append(StringTable.err0118ContentKey);
            return 1;
        }

        // The map's content key id must match the id of the key created for this device.
        if (ck.id != data.contentKeyId) {
            AppLog.logErrorLine("ContentkeyId (device): " + ck.id);
            AppLog.logErrorLine("mContentKeyId(device): " + data.contentKeyId);
            if (eh != null) eh.append(StringTable.err0117MapOtherPhone);
            return 1;
        }

        return 0;
    }

    /**
     * Matches when the owner's nick name or map name equals a fixed name, ignoring case. It is
     * false when there is no owner.
     */
    private boolean hasWanderreitkarte(MapDescriptor msf) {
        if (msf == null) return false;

        OfflineMap mapFile = msf.owner2;
        return mapFile != null && (isWanderreitkarteName(mapFile.nickName)
            || isWanderreitkarteName(msf.owner2.mapName));
    }

    @Override
    public boolean appendTo(StringBuilder er) {
        // owner2 is dereferenced directly here, so this call expects the descriptor to have an
        // owner.
        return !hasWanderreitkarte(this)
            && !owner2.isCached();
    }

    @Override
    public boolean contains2(Coordinate pkt) {
        if (refSections == null || refSections.length < 1) {
            return true;
        }

        for (int i = 0; i < refSections.length; i++) {

            if (pkt.isInsideTriangle(refSections[i].referencePoints[0].latLon,
                refSections[i].referencePoints[1].latLon, refSections[i].referencePoints[2].latLon)) {
                return true;
            }

        }

        return false;
    }

    @Override
    public int[] locationToGrid(Coordinate location) {
        int[] pixels;

        try {
            pixels = getMapData().projection.coordToPixel(location);
        } catch (Exception ex) {
            AppLog.logErrorTrace("toXyPoint() ", ex);
            pixels = new int[] { 0, 0 };
        }

        return pixels;
    }

    @Override
    public Coordinate gridToLocation(int x, int y) {
        try {
            return getMapData().projection.pixelToCoord(x, y);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorTrace(
                "toCoordinate() x=" + x + " y" + y + " " + getMapData().mapName, e);
        }

        return null;
    }

    @Override
    public ByteData getImage() {
        return getMapData().contentKey;
    }

    @Override
    public boolean isVisible() {
        return owner2 != null && owner2.isDemoDisabled();
    }

    @Override
    public boolean isReady() {
        return owner2 != null && owner2.isOverviewBlocked();
    }

    @Override
    public boolean isLoading() {
        return !getImage().isEmpty()
            && !LicenseService.SECONDARY_ALIAS.contentEquals(getImage());
    }

    @Override
    public boolean isDirty() {
        // True only for OSM projections that report double scale.
        MapData data = getMapData();

        return data.projection instanceof OsmProjection
            && ((OsmProjection)(data.projection)).isDoubleScale();
    }

    @Override
    public Object getRawData() {
        return this;
    }

    @Override
    public double getScale() {
        MapData data = getMapData();
        return data.scale;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof MapDescriptor
            && ((MapDescriptor)object).nickName.equals(nickName)
            && ((MapDescriptor)object).width == width
            && ((MapDescriptor)object).height == height;
    }

    @Override
    public int hashCode() {
        return nickName.hashCode() ^ height ^ width;
    }

    /**
     * Returns the first sub map, in list order, whose tile boxes include the tile. Sub maps
     * without boxes never match.
     */
    public MapDescriptor findSubMapAt(int x, int y) {
        int size = subMaps != null ? subMaps.size() : 0;

        for (int i = 0; i < size; i++) {
            MapDescriptor subMap = subMaps.elementAt(i);

            if (containsTile(subMap.getMapData(), x, y)) {
                return subMap;
            }
        }

        return null;
    }
}
