/*
 * Describes one downloadable file: its labels, size, target path, cache state, download and
 * cancel.
 */
package app.download;

import app.io.ProgressListener;

public interface DownloadItem {
    String getName();
    String getDescription();
    boolean isDownloaded();
    void cancel();
    String getPath();
    long getSize();
    void download(ProgressListener listener) throws Exception;
}
