/*
 * Plans and runs offline tile downloads along a track for a cached online map, and reads a
 * catalogue of map entries from the cached settings. startDownload checks the network, the track,
 * the cache state and whether sampled tiles are missing. After an optional confirmation prompt, it
 * queues a MapDownloadTask on the fetch executor. The task's onInit calls downloadMaps, which uses
 * collectTiles on each descriptor to turn track points into pixels and gather local-to-remote tile
 * paths into one Hashtable, then fetches each missing file while showing progress. collectTiles
 * sets the instance fields cacheDir, tileGrid and the last-tile coordinates, so the tile helpers
 * that read them must run after it.
 */
package app.maps2;

import app.atlas.MapDescriptor;
import app.atlas.MapDescriptor.MapData;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.ConfigTable;
import app.core.ExecutorId;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.core2.Callback;
import app.core2.LightThread;
import app.geo.MapPoint;
import app.geo.ReferenceSection;
import app.geo2.Coordinate;
import app.io.FileJob;
import app.io.HttpStatusException;
import app.io.MapResourceCache;
import app.license.ContentLicense;
import app.license.LicenseManager;
import app.license.LicenseService;
import app.track3.Track;
import app.track3.TrackPoint;
import app.ui3.AppActions;
import app.ui3.AppController;
import license.LicenseInfo;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

/**
 * A Task whose onInit does the blocking download work, and whose onStart and onComplete show and
 * hide the loading indicator.
 */
public class MapDownloadTask extends Task {
    /**
     * Set to the track's hash when no download is scheduled or the prompt is declined, and reset
     * to 0 when one is scheduled.
     */
    static int lastRouteHash;
    /**
     * Blocks a second scheduling in startDownload from the moment a download is queued until the
     * delayed runnable has finished.
     */
    static boolean taskRunning;
    private final OfflineMap mapInfo;
    private final Track route;

    public static class MapEntry {
        public String mapName;
        public String folder;
        public ReferenceSection[] sections;
        public int version;
        public boolean offline;

        /**
         * The spec is split at the first ';' into at most two parts, so "Topo;topo_dir" gives
         * mapName "Topo" and folder "topo_dir". sectionList is stored as given and may be null.
         */
        public MapEntry(String spec, ReferenceSection[] sectionList, int version) {
            String[] ss = TextUtils2.split(spec, ';', 2);
            mapName = ss[0];
            folder = ss[1];
            sections = sectionList;
            this.version = version;
        }

        /**
         * Returns true only when both coordinates lie in the same section's box, spanned by
         * reference points 0 and 2. A null section array covers nothing.
         */
        public boolean covers(Coordinate a, Coordinate b) {
            if (sections == null) return false;

            for (int i = 0; i < sections.length; i++) {
                ReferenceSection section = sections[i];
                MapPoint[] corners = section.referencePoints;
                if (!a.isBetween(corners[0].latLon, corners[2].latLon)) continue;
                if (!b.isBetween(corners[0].latLon, corners[2].latLon)) continue;
                return true;
            }
            return false;
        }
    };
    /**
     * Directory of the current descriptor's file, with a trailing slash, used as the base of local
     * tile paths.
     */
    private String cacheDir;
    private MapDescriptor mapProjection;
    private MapData tileGrid;
    /**
     * Column and row of the last tile that was actually added to a table, used to skip immediate
     * repeats; both start at 0.
     */
    private int lastTileX, lastTileY;
    /**
     * Run once at the end of onInit and then cleared.
     */
    private LightThread pendingAction;

    public MapDownloadTask(OfflineMap info, Track tr) {
        mapInfo = info;
        route = tr;
    }

    /**
     * type is a bit mask: bit 1 reads the plain entries and bit 2 reads the "height_" entries,
     * which are marked offline. type 3 returns both, plain entries first. Returns null instead of
     * an empty array, and throws when the settings cannot be loaded.
     */
    public static MapEntry[] getMapNames(int type) throws Exception {
        MapResourceCache cache = MapResourceCache.getInstance();
        ConfigTable props = cache.loadProperties(false);

        if (props == null) {
            throw new Exception("Einstellungen konnten nicht geladen werden (getMapNames)!");
        }

        Vector vector = new Vector();
        if ((type & 1) != 0) readMapEntries(props, false, vector);
        if ((type & 2) != 0) readMapEntries(props, true, vector);

        int size = vector.size();

        if (size > 0) {
            MapEntry[] result = new MapEntry[vector.size()];
            for (int i = 0; i < size; i++) {
                result[i] = (MapEntry) vector.elementAt(i);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Reads indexed entries map_name0, map_name1, ... up to 100, stopping at the first missing
     * name. For each entry it reads up to 20 sections map_refsection{i}_{n} until one is empty.
     * The 20-slot buffer is reused for every entry, so only the first cnt slots are copied out.
     * For example, _0 and _1 present with _2 empty gives cnt 2 and a two-element array.
     */
    private static void readMapEntries(ConfigTable props, boolean front, Vector vector) throws Exception {
        String prefix = "";
        if (front) prefix = "height_";
        String name;
        int v;
        ReferenceSection[] sections = new ReferenceSection[20];
        ReferenceSection[] trimmedSections;
        int cnt, refIdx;
        String sec;
        MapEntry each;

        for (int i = 0; i < 100; i++) {
            name = (String) props.get(prefix + "map_name" + i);
            if (name == null) break;
            v = props.getInt(prefix + "map_version" + i);
            for (cnt = 0; cnt < 20; cnt++) {
                refIdx = cnt;
                sec = props.getString(prefix + "map_refsection" + i + "_" + refIdx);
                // An empty section string ends this entry's section list.
                if (sec.length() == 0) break;
                sections[cnt] = new ReferenceSection(sec);
            }

            if (cnt > 0) {
                trimmedSections = new ReferenceSection[cnt];
                System.arraycopy(sections, 0, trimmedSections, 0, cnt);
            } else trimmedSections = null;

            each = new MapEntry(name, trimmedSections, v);
            each.offline = front;
            vector.addElement(each);
        }
    }

    /**
     * Looks up licenses only from the image data of descriptor 0 and uses the content of the first
     * match. If the lookup fails or finds nothing, lic stays null and hasLicenseAccess decides on
     * null.
     */
    private static boolean hasLicense(OfflineMap map) {
        ContentLicense lic;
        int cnt = 0;
        lic = null;
        try {
            LicenseInfo[] infos = LicenseManager.getInstance().findLicenses(map.getDescriptor(cnt).getImage().data);
            if (infos != null && infos.length > 0) {
                lic = LicenseManager.getInstance().findContent(infos[0].getKey());
            }
        } catch (Exception ex) {
            AppLog.logErrorTrace("findLicenseMulti failed", ex);
        }
        return LicenseManager.getInstance().hasLicenseAccess(lic);
    }

    public static boolean isSettingsLoaded() {
        return MapResourceCache.getInstance().isCacheValid();
    }

    /**
     * The listener is built and then invoked at once with cmdConfirm and a null screen. Listing
     * therefore starts immediately and no ticker is set on this path.
     */
    public static void loadMapsWithTicker(Displayable s, final Callback callback) {
        CommandListener act;
        act = new CommandListener() {
            public void commandAction(Command command, final Displayable screen) {
                if (command == AppActions.cmdConfirm) {
                    final Ticker pm = new Ticker(StringTable.loadingOnlineMaps + "...");
                    if (screen != null) screen.setTicker(pm);
                    TaskExecutor.runOn(new Task() {
                        private MapDescriptor2[] maps = null;

                        public void onInit() {
                            StringBuffer sb = new StringBuffer();
                            // sb collects descriptor problems; any text in it becomes the task
                            // error, and then the callback is skipped even if some maps were
                            // listed.
                            maps = OfflineMap.listMapsSorted(39, sb);
                            if (sb.length() > 0) {
                                error = new Exception(StringTable.faultyMapDescriptors + " " + sb);
                            }
                        }

                        public void onComplete() {
                            if (screen != null) screen.setTicker(null);
                            if (error == null) {
                                // The callback only ever receives a non-empty array.
                                if (maps != null && maps.length > 0 && callback != null) callback.accept(maps);
                            } else {
                                AppLog.logError("Verbindungsfehler", error);
                            }
                        }
                    }, ExecutorId.FETCH);
                } else {
                    // Any command other than confirm returns to the controller's current screen.
                    AppController.getPlatform().setCurrent(AppController.getInstance().currentScreen);
                }
            }
        };
        act.commandAction(AppActions.cmdConfirm, null);
    }

    /**
     * Reads atlas.mf from the given folder under the maps directory without a version check. For
     * each mapName0, mapName1, ... (up to 100) it loads that map's map.mf manifest through the
     * cache. On any exception it tries to delete atlas.mf, ignoring a failed delete, and rethrows.
     */
    public static void removeMapFiles(String mapDirName) {
        String dir = getMapsDir() + "/" + mapDirName;
        String filePath = dir + "/atlas.mf";
        MapResourceCache caches = MapResourceCache.getInstance();

        try {
            byte[] bytes = caches.loadNoVersionCheck(filePath);

            if (bytes != null) {
                String prop, path;

                ConfigTable atlas = new ConfigTable();
                atlas.load(new ByteArrayInputStream(bytes));

                for (int i = 0; i < 100; i++) {
                    prop = (String) atlas.get("mapName" + i);
                    if (prop == null) break;

                    path = dir + "/" + prop + "/map.mf";
                    caches.loadManifest(path);
                }
            }
        } catch (Exception ex) {
            try {
                FileJob.delete(filePath);
            } catch (Exception ignored) {}

            throw ex;
        }
    }

    /**
     * Negative indices and a repeat of the last added tile are skipped. The last tile is updated
     * only when a new local path is inserted, so a duplicate key leaves it unchanged.
     */
    private void addTile(int x, int y, Hashtable table) {
        if (x == lastTileX && y == lastTileY || x < 0 || y < 0) return;

        String localPath = tileGrid.getTileText(cacheDir, x, y);
        String remotePath = tileGrid.getTileAt(x, y);

        // Hashtable rejects null values, so a missing remote path is stored as "".
        if (remotePath == null) remotePath = "";
        if (!table.containsKey(localPath)) {
            table.put(localPath, remotePath);
            lastTileX = x;
            lastTileY = y;
        }
    }

    /**
     * Adds the tile under pixel (px,py), then samples the four diagonal and four axis neighbours
     * at offsets r and 2r. Example with 256-pixel tiles and r=128 at (300,300): the centre is tile
     * (1,1); offset 128 stays in tiles 1 and 0; offset 256 reaches tiles 2 and 0, giving the 3×3
     * block around (1,1). Integer division truncates toward zero, so pixels -1 to -(wTiles-1) map
     * to column 0, not -1.
     */
    private void addTileRing(int px, int py, int wTiles, int hTiles, int r, Hashtable table) {
        int x = px / wTiles;
        int y = py / hTiles;
        int dx;

        addTile(x, y, table);
        for (int i = 1; i <= 2; i++) {
            dx = r * i;
            addTile((px + dx) / wTiles, (py + dx) / hTiles, table);
            addTile((px + dx) / wTiles, (py - dx) / hTiles, table);
            addTile((px - dx) / wTiles, (py + dx) / hTiles, table);
            addTile((px - dx) / wTiles, (py - dx) / hTiles, table);
            addTile(x, (py + dx) / hTiles, table);
            addTile((px + dx) / wTiles, y, table);
            addTile((px - dx) / wTiles, y, table);
            addTile(x, (py - dx) / hTiles, table);
        }
    }

    /**
     * Covers the segment from the previous pixel (x,y) to the new pixel (x3,y3). Nothing is added
     * when the end point's tile equals the last added tile. Otherwise the end point is ringed, and
     * a segment longer than about 31.6 pixels is also sampled every r+1 pixels along its longer
     * axis, ringing each sample.
     */
    private void addTilesAlongLine(int x, int y, int x3, int y3, Hashtable table) {
        int i, steps;
        int wTiles = tileGrid.tiledWidth;
        int hTiles = tileGrid.tiledHeight;
        int tile, r, realX, realY;
        boolean parallelToX;
        float dx1 = x - x3;
        float dy1 = y - y3;
        float dx2 = dx1 * dx1;
        float dy2 = dy1 * dy1;
        int dx = (int) dx2;
        int dy = (int) dy2;
        // tile and realX first hold the end point's column and row; realX is reused later as a
        // pixel coordinate.
        tile = x3 / wTiles;
        realX = y3 / hTiles;
        r = wTiles / 2;
        if (tile != lastTileX || realX != lastTileY) {
            addTileRing(x3, y3, wTiles, hTiles, r, table);

            // The sum of truncated squared deltas is compared, e.g. a delta of (20,30) gives
            // 400+900=1300, which exceeds 1000.
            if (dx + dy > 1000) {
                float deltaY, deltaX, realX0, realY0, deltaY0;

                // A zero divisor cannot occur: if dx>dy then dx1 is non-zero, and otherwise dy
                // must exceed 500 for the sum to pass 1000.
                parallelToX = dx > dy;
                if (parallelToX) {
                    //steigungY = delta-Y : delta-X
                    deltaY = dy1 / dx1;
                } else {
                    //steigungX = delta-X : delta-Y
                    deltaY = dx1 / dy1;
                }

                deltaX = dx1 < 0 ? dx1 * -1 : dx1;
                deltaY0 = dy1 < 0 ? dy1 * -1 : dy1;

                // Sampling starts at whichever end has the smaller coordinate on the major axis
                // and walks upward. The slope ratio is the same from either end. Example: (0,0) to
                // (600,300) with r=128 gives slope 0.5 and samples at x=0,129,258,387,516 with
                // y=x*0.5.
                if (parallelToX) {
                    steps = (int) deltaX;
                    realY = y;
                    realX = x;
                    if (x > x3) {
                        realX = x3;
                        realY = y3;
                    }
                } else {
                    steps = (int) deltaY0;
                    realY = y;
                    realX = x;
                    if (y > y3) {
                        realX = x3;
                        realY = y3;
                    }
                }

                for (i = 0; i < steps; i += r + 1) {
                    if (parallelToX) {
                        realY0 = realY + (i * deltaY);
                        addTileRing(
                                realX + i,
                                (int) realY0, wTiles, hTiles, r, table);
                    } else {
                        realX0 = realX + (i * deltaY);
                        addTileRing((int) realX0, realY + i, wTiles, hTiles, r, table);
                    }
                }
            }
        }
    }

    /**
     * Binds the tile grid and cache directory for mapDesc, then walks the route's points. The
     * first point is ringed and each following segment goes through addTilesAlongLine. The points
     * of route.getTrack() add only their own tile. Either list needs at least two points to add
     * anything. Passing the returned table back in merges several descriptors without duplicate
     * local paths.
     */
    public Hashtable collectTiles(MapDescriptor mapDesc, Hashtable table) {
        mapProjection = mapDesc;
        if (table == null) table = new Hashtable();
        MapData desc = mapDesc.getMapData();
        tileGrid = desc;
        int wTiles = tileGrid.tiledWidth;
        int hTiles = tileGrid.tiledHeight;
        cacheDir = TextUtils2.withTrailingSlash(FileJob.parentPath(mapDesc.getPath()));

        ObjectList<TrackPoint> ol = route.getPoints();
        int size = ol.size();
        int[] point = new int[2];
        // Only the first size slots of the backing array are read.
        Object[] pts = ol.backingArray();
        int x, x2, y, y2;
        TrackPoint trackPoint;

        if (size > 1) {
            mapDesc.toPixels((TrackPoint) pts[0], point);
            x = point[0];
            y = point[1];

            addTileRing(x, y, wTiles, hTiles, wTiles / 2, table);
            for (int i = 1; i < size; i++) {
                trackPoint = (TrackPoint) pts[i];
                // The previous point's pixels must be saved before toPixels overwrites the shared
                // array with the current point.
                x2 = point[0];
                y2 = point[1];
                mapDesc.toPixels(trackPoint, point);
                addTilesAlongLine(x2, y2, point[0], point[1], table);
            }
        }

        ObjectList<TrackPoint> tp = route.getTrack();
        int tpSize = tp.size();

        if (tpSize > 1) {
            mapDesc.toPixels(tp.elementAt(0), point);
            addTile(point[0] / wTiles, point[1] / hTiles, table);
            for (int i = 1; i < tpSize; i++) {
                // Each pass adds the tile of the next track point.
                mapDesc.toPixels(tp.elementAt(i), point);
                addTile(point[0] / wTiles, point[1] / hTiles, table);
            }
        }

        return table;
    }

    public void onStart() {
        AppController.setLoadingVisible(true);
    }

    /**
     * Downloads only when both a route and a map were given, then runs pendingAction once even if
     * the download was skipped.
     */
    public void onInit() {
        if (route != null && mapInfo != null) {
            downloadMaps(0);
        }

        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public void onComplete() {
        if (error != null) {
            // Any error from the download is shown as an aborted download before the indicator is
            // hidden.
            AppLog.logErrorAndShow(StringTable.downloadAborted, error, false);
        }
        AppController.setLoadingVisible(false);
    }

    /**
     * Merges the tiles of every descriptor from currentMap onward into one table, so a tile shared
     * by several descriptors is fetched once. Files are fetched in Hashtable key order, which has
     * no defined sequence. The loop stops when a cancel is seen for a missing file. Returns the
     * number of entries handled, including existing and failed ones.
     */
    public int downloadMaps(int currentMap) {
        MapMarker[] descs = mapInfo.getDescriptorArray();
        mapInfo.getKey();
        int mapCount = descs.length;
        Hashtable fileList = new Hashtable();

        for (int i = currentMap; i < mapCount; i++) {
            fileList = collectTiles(((MapMarker) descs[i]).getLayer(), fileList);
        }

        Enumeration files = fileList.keys();
        int max = fileList.size();
        int count = 0;
        String localPath, remotePath;

        while (files.hasMoreElements()) {
            localPath = (String) files.nextElement();
            remotePath = (String) fileList.get(localPath);
            try {
                if (!downloadTile(localPath, remotePath, count, max)) break;
            } catch (HttpStatusException ex) {}
            count++;
        }

        return count;
    }

    /**
     * The percentage keeps two decimals: count 1 of max 3 gives 0.3333×10000 truncated to 3333,
     * shown as 33.33, with status level 33. Cancel is only checked before fetching a file that
     * does not exist yet. Returning false ends the download loop.
     */
    private static boolean downloadTile(String local, String remote, int count, int max) throws HttpStatusException {
        int p0 = (int) ((count / ((float) max)) * 100.0f * 100.0f);
        float percent = p0 / 100.0f;
        AppController.showStatus((count) + " " + StringTable.of + " " + max + " (" + percent + "%)");
        AppController.setStatusLevel((int) percent);

        if (!FileJob.isExisting(local)) {
            if (AppController.isCancelRequested()) {
                return false;
            } else {
                MapResourceCache.getInstance().load(local, remote, -1, null);
            }
        }

        return true;
    }

    /**
     * Samples about ten track points: step is size/10, or the whole size when there are fewer than
     * 10 points. For example, 25 points give step 2 and samples 0, 2, ... 24, while 5 points check
     * index 0 only. Returns true at the first sampled tile with no local file. Per-tile errors are
     * logged and sampling continues. Otherwise, or after an outer error, it shows the maps-loaded
     * message and returns false.
     */
    private static boolean checkTilesDownloaded(Track track, MapDescriptor map) {
        try {
            MapData data = map.getMapData();
            ObjectList<TrackPoint> ol = track.getPoints();
            Object[] pts = ol.backingArray();
            int size = ol.size();
            int step = size / 10;
            if (step == 0) step = size;

            if (size > 1) {
                int[] point = new int[2];

                int x0, y0;
                int lastX = 0, lastY = 0;

                for (int i = 0; i < size; i += step) {
                    point = map.toPixels((TrackPoint) pts[i], point);
                    x0 = point[0] / data.tiledWidth;
                    y0 = point[1] / data.tiledHeight;

                    // Consecutive samples on the same tile are checked only once.
                    if (x0 != lastX || y0 != lastY) {
                        try {
                            if (!FileJob.isExisting(data.getTileText(TextUtils2.withTrailingSlash(FileJob.parentPath(map.getPath())), x0, y0))) {
                                return true;
                            }
                        } catch (Exception ex) {
                            AppLog.logErrorTrace("checkHasDownload: " + ex.getMessage(), ex);
                        }

                        lastX = x0;
                        lastY = y0;
                    }
                }
            }
        } catch (Exception ex) {}

        AppActions.showMessage(StringTable.information, StringTable.toursMapsLoaded);
        return false;
    }

    /**
     * The checks run in order, and the first failing one shows its message and returns false.
     * Returns true only when a download is scheduled. The schedule runs on the UI thread after
     * delay, and then either asks for confirmation or queues the task directly.
     */
    public static boolean startDownload(final OfflineMap map, int id, final Track track, final boolean confirm, final int delay) {
        if (!AppContext.isNetAvailable()) {
            AppActions.showNavigableMessage(StringTable.information, StringTable.noNetworkConnection, false);
            return false;
        } else if (map == null || track == null || track.getTotalCount() <= 1) {
            AppActions.showNavigableMessage(StringTable.information, StringTable.noTrackOpen, false);
            return false;
        } else if (!map.isCached()) {
            AppActions.showNavigableMessage(StringTable.information, StringTable.offlineOnlyNetMaps, false);
            return false;
        } else if (!taskRunning && checkTilesDownloaded(track, map.getDescriptor(0))) {
            lastRouteHash = 0;
            taskRunning = true;

            final boolean showStrategy = confirm;
            AppController.runOnUiDelayed(new Runnable() {
                public void run() {

                    if (showStrategy) {
                        AppActions.showPrompt(StringTable.loadMapsCommand,
                                StringTable.offlineAllZoomQuestion,
                                new CommandListener() {
                            public void commandAction(Command command, Displayable screen) {
                                if (command == AppActions.cmdConfirm) {
                                    TaskExecutor.runOn(new MapDownloadTask(map, track), ExecutorId.FETCH);
                                } else {
                                    // Declining the prompt records this track's hash.
                                    lastRouteHash = track.hashCode();
                                }
                            }
                        });
                    } else {
                        TaskExecutor.runOn(new MapDownloadTask(map, track), ExecutorId.FETCH);
                    }

                    // Cleared when the runnable ends, which can be before the user answers the
                    // prompt.
                    taskRunning = false;
                }
            }, delay);

            return true;
        }
        // Reached when a download is already pending or every sampled tile exists.
        lastRouteHash = track.hashCode();
        return false;
    }

    /**
     * Searches only the plain entries (type 1) and returns the first one covering both
     * coordinates, or null.
     */
    public static MapEntry findMapForBounds(Coordinate a, Coordinate b) throws Exception {
        MapEntry[] entries = getMapNames(1);
        if (entries == null) return null;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].covers(a, b)) return entries[i];
        }
        return null;
    }

    /**
     * Loads the folder's manifests first, which can throw, then looks the map up by name with the
     * flag false and, failing that, true.
     */
    public static OfflineMap openMap(MapEntry entry) {
        removeMapFiles(entry.folder);
        OfflineMap map = (OfflineMap) OfflineMap.findMapByKey(entry.mapName, false);
        if (map != null) return map;
        return (OfflineMap) OfflineMap.findMapByKey(entry.mapName, true);
    }

    public static String getMapsDir() {
        String userAgent = MapResourceCache.getInstance().getUserAgent();
        String tileSizeKey = MapResourceCache.getTileSizeKey();
        // Returns null when no tile size key is available.
        if (tileSizeKey == null) return null;

        return userAgent + "/" + tileSizeKey + "/maps";
    }

    /**
     * Returns true only for an OfflineMap that matches none of the blocking cases. Each blocking
     * case shows a message or a purchase prompt and returns false. The first matching case wins,
     * so a Google key is reported before any license check.
     */
    public static boolean checkMapUsable(MapDescriptor2 map, boolean checkLicense) {
        if (map == null || !(map instanceof OfflineMap)) return false;
        OfflineMap online = (OfflineMap) map;
        String key = online.getKey();
        if (!"OpenStreetMap".equals(key)) {
            "OpenCycleMap".equals(key);
        }
        // The cached state decides both the "Deutschland" case and whether the license is checked
        // at all.
        boolean license = online.isCached();
        if (key != null && key.contains("Google")) {
            AppActions.showMessage(StringTable.information, StringTable.googleNoOffline);
        } else if ("Deutschland".equals(key) && license) {
            AppActions.showMessage(StringTable.information, StringTable.top50NoOffline);
        } else if (map.isSearchable()) {
            AppActions.showMessage(StringTable.information, StringTable.vectorOfflinePackageOnly);
        } else if (online.isDownloadable()) {
            AppActions.showInfo(StringTable.information, StringTable.threeDModeOnly2D);
        } else if (checkLicense && license && !hasLicense(online)) {
            LicenseManager.getInstance().promptPurchase(StringTable.functionNeedsPro, LicenseService.BASE_LICENSE);
        } else {
            return true;
        }
        return false;
    }

}
