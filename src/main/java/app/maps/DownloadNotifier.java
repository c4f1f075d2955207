/*
 * Base for download tasks that sends start, message, progress, map-info, file and completion
 * events to every registered listener.
 */
package app.maps;

import app.core.ObjectList;

import app.io.CacheEntry;

public abstract class DownloadNotifier implements Downloadable {

    private ObjectList<DownloadListener> listeners=new ObjectList<>();
    /**
     * Sticky: any unsuccessful message sets it, nothing clears it, and once it is set complete()
     * no longer notifies anyone.
     */
    private boolean failed;

    public void addListener(DownloadListener dl) {
        listeners.add(dl);
    }

    protected void notifyStarted() {
        for (DownloadListener dl : listeners) {
            dl.onStart(this);
        }
    }

    protected void notifyMessage(String msg,boolean success,boolean complete) {
        if (!success) failed = true;
        for (DownloadListener dl : listeners) {
            dl.onMessage(msg,success,this,complete);
        }
    }

    /**
     * called before the listeners are notified of completion */
    protected void onComplete() {}

    protected void complete() {
        // On a failed download neither the onComplete hook nor the listeners' onComplete callbacks
        // run.
        if (!failed) {
            onComplete();
            for (DownloadListener dl : listeners) {
                dl.onComplete(this);
            }
        }
    }

    protected void notifyMapInfo(CacheEntry mapInfo) {
        for (DownloadListener dl : listeners) {
            dl.onMapInfo(mapInfo);
        }
    }

    protected void notifyFile(String fileUrl) {
        for (DownloadListener dl : listeners) {
            dl.onFile(fileUrl);
        }
    }

    protected void notifyProgress(int downloadedMb) {
        for (DownloadListener dl : listeners) {
            dl.onProgress(downloadedMb,this);
        }
    }

}
