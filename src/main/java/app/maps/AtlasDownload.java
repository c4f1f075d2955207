/*
 * Pre-fetches elevation tiles covering a bounding box read from an atlas manifest, and reports
 * each tile as progress to the listeners inherited from DownloadNotifier. The constructor reads
 * the box once. start sets the running flag and hands loadTiles to the FETCH executor, or runs it
 * inline on the caller when setSynchronous(true) was called first. loadTiles walks the grid cells
 * between the box corners, and cancel stops it after the current tile.
 */
package app.maps;

import app.core.ConfigTable;
import app.core.ExecutorId;
import app.core.OrderedHashtable;
import app.core.TaskExecutor;

import app.elevation.ElevationModel;
import app.elevation.ElevationModels;

import app.geo2.BoundingBox;

import app.io.EntryInputStream;
import app.io.FileJob;
import app.io.PackLoader;

import java.io.IOException;
import java.io.InputStream;

public class AtlasDownload extends DownloadNotifier {

    /**
     * Volatile because cancel is called from another thread while the worker loop polls this flag
     * between tiles.
     */
    private volatile boolean running;
    private boolean synchronous;
    private BoundingBox atlas;
    /**
     * Placeholder count that getSize reports until loadTiles computes the real grid size.
     */
    private int tileTotal=100;
    private String atlasUrl;

    public AtlasDownload(String atlasUrl) throws IOException {
        this.atlasUrl =atlasUrl;
        atlas = loadAtlas(atlasUrl );
    }

    private void loadTiles() {
        ElevationModel fetcher=createTileFetcher();
        int[] topLeftXY = fetcher.getGridCell(atlas.getTopLeft());
        int[] minCornerXY = fetcher.getGridCell(atlas.getMinCorner());

        int iStart = topLeftXY[0];
        int iEnd = minCornerXY[0];
        int jStart = topLeftXY[1];
        int jEnd = minCornerXY[1];

        int tileCount=0;

        // Cell ranges are inclusive on both axes, so cells (10,20) to (12,21) give 3 * 2 = 6
        // tiles.
        tileTotal= (iEnd-iStart+1)*(jEnd-jStart+1);

        for (int j = jStart; j <= jEnd; j++) {
            for (int i = iStart; i <= iEnd; i++) {
                tileCount++;
                // tileCount starts at 1 and goes to notifyProgress as the progress value, so
                // listeners see tile numbers rather than megabytes.
                loadTile(fetcher, tileCount, i, j);
                if (!running) {
                    break;
                }
            }
            if (!running) {
                break;
            }
        }
    }

    private BoundingBox loadAtlas(String atlasUrl) throws IOException {
        String localFilePath = FileJob.joinPath(atlasUrl, "/atlas.mf");
        ConfigTable atlasInfo = readAtlasFile(localFilePath);
        if (atlasInfo == null) {
            return null;
        }
        // The manifest's BoundingBox entry is parsed and normalized before loadTiles reads its
        // top-left and min corners.
        return new BoundingBox(atlasInfo.getString("BoundingBox")).normalized();
    }

    private static ConfigTable readAtlasFile(String localFilePath) throws IOException {
        EntryInputStream in = PackLoader.openPackageBasic(localFilePath, null, 2);
        ConfigTable ht = null;
        if(in!=null) {
            ht= readProperties(in );
        }
        return ht;
    }

    private static ConfigTable readProperties(InputStream in) throws IOException {
        ConfigTable ht = new OrderedHashtable();
        try {
            ht.load(in);
        } finally {
            // Closed in finally so the package stream is released even when load throws.
            in.close();
        }
        return ht;
    }

    private void loadTile(ElevationModel fetcher, int tileNumber, int i, int j) {
        try {
            notifyProgress(tileNumber);
            fetcher.preloadTile(i, j);
        } catch (Exception e) {
            // A failing tile is reported with success false, which marks the download failed in
            // DownloadNotifier, but the loop still goes on with the next tile.
            notifyMessage(e.getMessage(),false,true);
        }

    }


    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public int getSize() {
        return tileTotal;
    }

    @Override
    public void cancel() {
        this.running=false;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public MapUrl getSource() {
        return atlasUrl==null?null:new MapUrl(atlasUrl);
    }

    protected void runOnWorker(final Runnable op) {
        if(synchronous){
            op.run();
        }else {
            TaskExecutor.runOn(op, ExecutorId.FETCH);
        }
    }

    protected ElevationModel createTileFetcher() {
        return ElevationModels.getDefault();
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous=synchronous;
    }

    public void start() {
        this.running=true;
        runOnWorker(new Runnable() {
            public void run() {
                loadTiles();
                // Cleared after the loop, whether it ran to the end or stopped on cancel.
                running = false;
            }
        });
    }
}
