/*
 * Downloads one URL to a local path through FileDownloader and turns chunk callbacks into
 * percentage progress for a ProgressListener. Whether the file already exists is checked once, in
 * the constructor.
 */
package app.download;

import app.io.DownloadStats;
import app.io.FileDownloader;
import app.io.FileJob;
import app.io.ProgressListener;

class HttpDownloadItem implements DownloadItem {
    /**
     * Set by download so that cancel can stop the running downloader; cancel before download does
     * nothing.
     */
    private FileDownloader task = null;

    private String url;
    private String path;
    private String title;
    private String description;
    /**
     * Expected size taken from the index; progress is reported only when it is positive.
     */
    private long size;
    private boolean cached;

    public HttpDownloadItem(String title, String description, String url, String path, long size) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.path = path;
        this.size = size;
        this.cached = FileJob.existsSimple(path);
    }

    public String getDescription() {
        return description;
    }

    public boolean isDownloaded() {
        return cached;
    }

    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void download(final ProgressListener listener) throws Exception {
        // Last reported value in tenths of a percent, held in an array so the anonymous subclass
        // can update it.
        final int tmp[] = new int[]{0};
        final DownloadStats stats = new DownloadStats();

        task = new FileDownloader(url, path, true) {
            protected void onComplete() {
                listener.onProgress(100, DownloadStats.create());
            }

            protected boolean onChunk(long fileSize, long loaded) {
                if (listener != null && size > 0) {
                    // Tenths of a percent: 512 of 2048 bytes gives 250, reported as 25 percent; a
                    // value is sent only when it differs from the last one.
                    int newState = (int) (1000 * loaded / size);
                    if (tmp[0] != newState) {
                        stats.progressTenths = newState;
                        stats.speedKb = (int) getSpeed() / 1024;

                        listener.onProgress(newState / 10, stats);
                        tmp[0] = newState;
                    }
                }
                return false;
            }
        }.enableTempFile();

        task.start();
    }

    public String getName() {
        return title;
    }
}
