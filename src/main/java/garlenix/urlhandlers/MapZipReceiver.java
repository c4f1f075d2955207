/*
 * Handles map URLs that point at ZIP archives, only when an archive extractor was supplied. handle
 * shows an "Unzip" progress page and runs a TempFileJob with the extractor, the host's "temp"
 * directory and the ZIP path. Its processTemp receives the archive listing, finds the ".map" entry
 * and passes a new MapUrl for it back into the same action with the same consumer. Progress
 * updates resize the page, any exception reaching handle is logged, and the running flag is
 * cleared in finally.
 */
package garlenix.urlhandlers;

import app.core.AppLog;
import app.core.TempFileJob;
import app.core.ValueConsumer;
import app.core.ValueSupplier;
import app.io.DownloadStats;
import app.io.FileList;
import app.io.ProgressListener;
import app.maps.MapUrl;
import app.service2.ArchiveExtractor;
import app.ui.PageHost;

import fendelor.apps.common.AppHost;

public class MapZipReceiver implements UrlHandler {
    private AppHost host;
    private ArchiveExtractor dataSource;

    public MapZipReceiver(AppHost handler, ArchiveExtractor dataSource) {
        this.host = handler;
        this.dataSource = dataSource;
    }

    /**
     * Without a ".map" entry a ZipMapException naming the listing is thrown; tempPath is not used
     * here.
     */
    private void extractMap(UrlAction action, String tempPath, FileList zipList, ValueConsumer<String> map) throws Exception {
        FileList.Entry mapFile = zipList.findBySuffix(".map");
        if (mapFile == null) {
            throw new MapZipReceiver.ZipMapException("No supported file found within ZIP. Expected *.map! '" + zipList + "'");
        } else {
            MapUrl url = new MapUrl(mapFile.url);
            // The action is passed itself as the first argument, so the extracted map is handled
            // by the same action as the archive.
            action.handle(action, url, map);
        }
    }

    @Override
    public void handle(UrlAction action, MapUrl url, ValueConsumer<String> map) {
        PageHost page = createUnzipProgress();
        try {
            String mapPath = url.getUrl();
            String tempPath = host.getDirectory("temp");
            page.showPage("Unzip", url.getPath(), "");
            page.setRunning(true);
            new TempFileJob(dataSource, tempPath, mapPath) {
                @Override
                protected void processTemp(String tempPath, ValueSupplier<FileList> zipList) throws Exception {
                    extractMap(action, tempPath, zipList.getValue(), map);
                }
            }.withOptions(new ProgressListener() {
                @Override
                public boolean onProgress(int progress, DownloadStats stats) {
                    // Progress is scaled against 100; false is returned on every update.
                    page.resizePage(progress, 100);
                    return false;
                }
            }).execute();
        } catch (Exception e) {
            AppLog.logErrorTrace("#fileReceived", e);
        } finally {
            // Cleared on every exit path, so the page never stays marked running.
            page.setRunning(false);
        }
    }

    @Override
    public boolean accepts(MapUrl url) {
        // A null extractor rejects every URL; otherwise only ZIP URLs are taken.
        return dataSource == null ? false : url.isZip();
    }

    /**
     * Factory for the progress page, kept protected so a subclass can supply its own.
     */
    protected PageHost createUnzipProgress() {
        return new PageHost();
    }

    /**
     * Thrown when an archive holds no ".map" entry.
     */
    public static class ZipMapException extends Exception {
        public ZipMapException(String message) {
            super(message);
        }
    }
}
