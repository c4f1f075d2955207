/*
 * Supplies a named list of download items for the download list screen.
 */
package app.download;

public interface DownloadSource {
    DownloadItem[] getItems();
    String getName();
}
