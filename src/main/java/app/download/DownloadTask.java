/*
 * Runs one item's download as a task and cleans up when it ends. On completion both the progress
 * screen and the list screen are closed. A failure is logged; a success increments the shared
 * counter. The success message appears only when every planned download has succeeded and this one
 * was not cancelled.
 */
package app.download;

import app.core.AppLog;
import app.core.Task;
import app.ui3.AppActions;

import shared.onyx.lang.StringTable;

class DownloadTask extends Task {
    final DownloadListScreen screen;
    final DownloadItem item;
    final DownloadProgressScreen progress;
    /**
     * Shared with the sibling tasks: [0] is successes so far and [1] is the planned total.
     */
    final int[] counts;

    DownloadTask(DownloadListScreen screen, DownloadItem item, DownloadProgressScreen progress, int[] counts) {
        this.screen = screen;
        this.item = item;
        this.progress = progress;
        this.counts = counts;
    }

    @Override
    public void onInit() throws Exception {
        // start file download
        item.download(new DownloadProgressListener(this));
    }

    @Override
    public void onComplete() {
        // close download progress screen
        screen.setTicker(null);
        progress.close();
        screen.close();

        // handle errors
        if (error != null) {
            AppLog.logError(StringTable.err0177OperationFailed, error);
        } else {
            // update counters
            counts[0]++;
            if (counts[0] == counts[1] && !progress.isCompleted()) {
                // show download complete message
                AppActions.showMessage(StringTable.information, StringTable.downloadSuccess);
            }
        }
    }
}
