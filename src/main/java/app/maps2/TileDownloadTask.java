package app.maps2;

import app.atlas.MapDescriptor;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.MathUtil;
import app.core.TextUtils2;
import app.elevation.ElevationModel;
import app.elevation.ElevationModels;
import app.geo2.Coordinate;
import app.io.FileJob;
import app.io.MapResourceCache;
import app.storage.FileHandle;

import shared.onyx.lang.StringTable;

/**
 * Background task for downloading a set of map tiles from the server.
 * <p>The task can be cancelled by the user and shows its progress.
 * In offline mode cached tiles are removed instead.
 * It's also possible to estimate the total download size.
 */
public abstract class TileDownloadTask extends BaseMapForm {

    private final MapMarker[] tiles;
    private final int tileCount;
    private final String apiKey;

    private final Coordinate[] corners;

    /**
     * Creates a progress dialog that'll work on the specified area corners of the specified tiles.
     *
     * @param corners   the geographic coordinates that span the area to work on
     * @param map       the map instance containing one or more map sources
     * @param download  selects the title and the mode of the task
     */
    public TileDownloadTask(Coordinate[] corners, OfflineMap map, boolean download) {
        super(download ? StringTable.saveMapArea : StringTable.deleteMapArea, download);
        this.corners = corners;
        this.tiles = map.getDescriptorArray();
        // The tile count is only taken when bit value 4 is set in the map flags; otherwise it
        // stays 0 whatever the number of descriptors.
        this.tileCount = (map.flags & 4) == 0 ? 0 : tiles.length;
        this.apiKey = map.getOnlineKey();
        setupDownload(map.nickName);
    }

    private void updateSizeEstimate() {
        int ts = tiles[0].getLayer().getMapData().tiledWidth;
        // Example: a grid size of 256 gives 256 * 256 / 2 = 32768 bytes per tile.
        int tilesizeBytesEst = ts * ts / 2; // rough estimate: half a byte per pixel

        // The tile count is kept in progressPercent; 0 means it has not been counted yet, so it is
        // counted here first.
        if (progressPercent == 0) { // not counted yet?
            countTiles();
        }
        // Tile count times bytes per tile, in millions of bytes; 2000 tiles of 256-pixel grids
        // give 0.002 * 32768, about 65.5 MB.
        double mbyte = ((double) progressPercent / 1000000) * tilesizeBytesEst;
        if (mbyte < 1.0) {
            statusText = "< 1.0MB";
        } else {
            statusText = "ca." + TextUtils2.formatDecimal(mbyte, 1) + " MB";
        }
    }

    /**
     * Walks the selected rectangular region at every grid location,
     * then loads or removes map tiles depending on the type of work.
     *
     * @param x0 the x tile index of one corner
     * @param y0 the y tile index of one corner
     * @param x1 the x tile index of the other corner
     * @param y1 the y tile index of the other corner
     * @param src the source of the tile keys and URLs
     * @param totalCount the progress count so far
     * @return the updated progress count
     */
    private int downloadRegion(int x0, int y0, int x1, int y1, TileKeySource src, int totalCount) {

        // The corners may come in any order, so the indices are swapped so both loops run from low
        // to high and include both ends.
        int tmp;
        if (x0 > x1) {
            tmp = x1;
            x1 = x0;
            x0 = tmp;
        }
        if (y0 > y1) {
            tmp = y1;
            y1 = y0;
            y0 = tmp;
        }

        int errCount = 0;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                // Cancellation is checked before each tile, so a cancelled run returns the count
                // reached so far.
                if (isCancelled()) {
                    return totalCount;
                }

                // The running count goes on across layers, so the progress reported here keeps
                // rising over the whole task.
                mapCanvas.setValue(++totalCount);
                String key = src.getKey(x, y);
                String url = src.getUrl(x, y);
                // Any tile whose key contains "pk" is skipped, but it has already been counted in
                // the progress above.
                if (key.contains("pk")) {
                    continue;
                }

                // A tile that already exists is deleted in offline mode and never downloaded again
                // in online mode; in both cases errorCount is raised.
                if (FileJob.isExisting(key)) {
                    if (offlineMode) {
                        try {
                            FileJob.delete(key);
                        } catch (Exception e) {
                            AppLog.writeLog("MAP DELETE ERROR!!!");
                        }
                    }
                    errorCount++;
                } else if (!offlineMode) {
                    this.totalCount++;
                    try {
                        // A null result counts as a failure but never ends the loop; only thrown
                        // exceptions can stop the task.
                        if (MapResourceCache.getInstance().load(key, url, -1, null) == null) {
                            errCount++;
                        } else {
                            doneCount++;
                            // The failure count is reset after each success, so only more than 10
                            // failures in a row rethrow and end the task.
                            errCount = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (++errCount > 10) {
                            throw e;
                        }
                    }
                }
            }
        }
        return totalCount;
    }

    private void setupDownload(String layerName) {
        // The tile count and size text must exist before buildMap, which shows them.
        onProgressUpdated();
        buildMap(layerName, StringTable.size + ": " + statusText, progressPercent, null, null, tiles);
    }

    @Override
    public void doWork() {
        int totalCount = 0;
        // Work starts at progressValue, so earlier layers are not counted or downloaded again.
        for (int i = this.progressValue; i < tiles.length; i++) {
            MapDescriptor descriptor = tiles[i].getLayer();
            final String layerName = TextUtils2.withTrailingSlash(FileJob.parentPath(descriptor.getPath()));
            int[] swNE = descriptor.locationToGrid(corners[0]);
            int[] swSW = descriptor.locationToGrid(corners[1]);
            int ts = descriptor.getMapData().tiledWidth;
            // Grid positions are divided by the grid size to give tile indices; the elevation grid
            // below is used as it is.
            totalCount = downloadRegion(swNE[0] / ts, swNE[1] / ts, swSW[0] / ts, swSW[1] / ts, new TileKeySource() {
                @Override
                public String getKey(int x, int y) {
                    // map levels keep their folder as a plain path; their tiles are files at its file URL
                    return FileHandle.withFileScheme(descriptor.getMapData().getTileText(layerName, x, y));
                }

                @Override
                public String getUrl(int x, int y) {
                    return appendApiKey(descriptor.getMapData().getTileAt(x, y));
                }
            }, totalCount);
        }
        ElevationModel em = ElevationModels.getDefault();
        if (em != null) {
            TileKeySource elevTiles = new TileKeySource() {
                @Override
                public String getKey(int x, int y) {
                    return em.getTileUrl(x, y);
                }

                @Override
                public String getUrl(int x, int y) {
                    return null;
                }
            };
            int[] swNE = em.getGridIndex(corners[0]);
            int[] swSW = em.getGridIndex(corners[1]);
            // The elevation run's returned count is not kept, because nothing runs after it.
            downloadRegion(swNE[0], swNE[1], swSW[0], swSW[1], elevTiles, totalCount);
        }
    }

    private String appendApiKey(String url) {
        // The key is added as the first query parameter, so this expects URLs that have no query
        // string yet.
        return (apiKey != null && !apiKey.isEmpty()) ? (url + "?apikey=" + this.apiKey) : url;
    }

    private void countTiles() {
        double tc = 0;

        for (int i = this.progressValue; i < tiles.length; i++) {
            MapDescriptor descriptor = tiles[i].getLayer();
            int[] swNE = descriptor.locationToGrid(corners[0]);
            int[] swSW = descriptor.locationToGrid(corners[1]);

            // The span in grid units may be fractional after dividing by the tile area, so each
            // layer's tile count is rounded up.
            float dimX = MathUtil.absInt(swNE[0] - swSW[0]);
            float dimY = MathUtil.absInt(swNE[1] - swSW[1]);
            int ts = descriptor.getMapData().tiledWidth;
            // Example: a 1000 by 600 span with a grid size of 256 gives ceil(600000 / 65536) = 10
            // tiles.
            tc += Math.ceil((dimX * dimY) / (ts * ts));
        }
        this.progressPercent = (int) tc;
    }

    public interface TileKeySource {
        String getKey(int x, int y);

        String getUrl(int x, int y);
    }

    @Override
    public void onProgressUpdated() {
        // The tiles are counted again before the estimate, so the estimate never counts them a
        // second time.
        countTiles();
        updateSizeEstimate();
    }

    @Override
    public void onFinished(boolean status) {
    }
}
