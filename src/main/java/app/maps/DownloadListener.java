/*
 * Callbacks a DownloadNotifier fires; onProgress receives megabytes from HttpDownload and the tile
 * number from AtlasDownload.
 */
package app.maps;

import app.io.CacheEntry;

public interface DownloadListener {

    void onMapInfo(CacheEntry mapInfo);

    void onFile(String path);

    void onComplete(Downloadable sender);

    void onProgress(int downloadedMbPercent, Downloadable sender);

    void onStart(Downloadable sender) ;

    void onMessage(String msg,boolean success,Downloadable sender,boolean complete);


}
