/*
 * Downloads the online maps listed in the cached default properties and imports each finished file
 * through the map download handler. execute parses the entries, filters each through
 * shouldDownload and downloads the kept ones one after another. downloadFile fetches into the temp
 * directory and imports the local copy. A failed download throws, which ends the loop, so later
 * entries are not fetched in that run.
 */
package app.download2;

import app.io.FileDownloader;
import app.io.MapResourceCache;
import app.io.OnlineMapEntry;
import app.license.LicenseManager;

import app.maps.MapUrl;

import initstep.InitContext;
import initstep.InitStep;
import initstep.StepExecutor;

import garlenix.urlhandlers.MapDownloadHandler;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

/**
 * Runs in the background at every start, because isOnce is false.
 */
public class OnlineMapDownloadTask extends InitStep {
    private final AppHost context;

    public OnlineMapDownloadTask(AppHost context) {
        super("downloadOnlineMap", StepExecutor.BACKGROUND);
        this.context = context;
    }

    private void downloadFile(MapUrl urlObj) throws Exception {
        String[] urls = urlObj.buildDefaultUrls(AppContext.getApplication().getDirectory("temp"));
        FileDownloader downloader = new FileDownloader(urlObj.getFirstUrl(), urls[0], true);
        downloader.start();
        // Only a completed download is imported: the local path urls[0] is wrapped in a new MapUrl
        // with setPreventOpenMap(true) before it goes to the handler.
        if (downloader.isComplete()) {
            new MapDownloadHandler(LicenseManager.getInstance()).handle(null, new MapUrl(urls[0]).setPreventOpenMap(true), null);
            return;
        }
        throw new RuntimeException("Download '" + urlObj + "' failed!");
    }

    private boolean shouldDownload(InitContext ic, OnlineMapEntry entry) {
        // Update-only entries are skipped on the first start and downloaded on every later start;
        // other entries are always downloaded.
        return !entry.isUpdateOnly() || !ic.isFirstStart();
    }

    @Override
    protected void execute(InitContext ic) throws Exception {
        for (OnlineMapEntry entry : OnlineMapEntry.parseAll(MapResourceCache.getInstance().loadDefaultProperties())) {
            if (shouldDownload(ic, entry)) {
                downloadFile(new MapUrl(entry.getUrl()));
            }
        }
    }

    @Override
    public boolean isOnce() {
        return false;
    }
}
