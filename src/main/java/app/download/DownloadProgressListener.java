/*
 * Routes download progress to the UI: each report updates the progress screen, and reports whose
 * stats are enabled also call the list screen's per-item hook.
 */
package app.download;

import app.io.DownloadStats;
import app.io.ProgressListener;

class DownloadProgressListener implements ProgressListener {
    final DownloadTask task;

    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public boolean onProgress(int progress, DownloadStats stats) {
        task.progress.updateProgress(progress, stats);
        if (stats != null && stats.enabled) {
            task.screen.onItemDownloaded(task.item);
        }
        return false;
    }
}
