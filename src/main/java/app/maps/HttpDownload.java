/*
 * Downloads a map's files over HTTP into a destination directory, with retries, storage checks and
 * progress reported in megabytes. start runs on the FETCH executor and calls downloadFiles up to
 * DOWNLOAD_RETRY_MAX times, waiting five seconds before each retry. When map info is set,
 * downloadFiles first refreshes it from the server and may extend destDir by the server's mapDir
 * header. It can then delete existing targets, writes a link record, and fetches each URL in turn,
 * with a running byte offset turning each file's chunk counts into overall progress. cancel only
 * sets a flag, which the wait loop and the chunk callback check.
 */
package app.maps;

import app.core.ExecutorId;
import app.core.AppLog;
import app.core.ConfigTable;
import app.core.TaskExecutor;
import app.core.TextUtils2;

import app.io.CacheEntry;
import app.io.FileDownloader;
import app.io.FileJob;
import app.io.LogSink;

import app.storage.FileSystem;

import java.io.InputStream;

import shared.onyx.lang.StringTable;

import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;

public class HttpDownload extends DownloadNotifier {

    private static final int DOWNLOAD_RETRY_MAX = 30;
    /**
     * Taken from the fullDownload flag; when true, existing target files are deleted before
     * downloading.
     */
    private boolean validateFiles;
    private String destDir;
    private CacheEntry mapInfo;
    private Object tag;
    private MapUrl source;
    /**
     * Content length last passed to isRangeValid; getSize falls back to it when no other size is
     * known.
     */
    private long bytesDownloaded;
    private boolean running ;
    private boolean cancelled ;
    private FileDownloader currentDownload;

    public HttpDownload(MapUrl source, String destDir,boolean fullDownload) {
        this.source = source;
        this.destDir = destDir;
        this.validateFiles= fullDownload;
    }

    protected boolean verifyMap(MapUrl source, CacheEntry mapInfo) {
        throw null;
    }

    /**
     * With available false the storage check is skipped, so a verified map is always allowed; a
     * map that fails verifyMap posts an empty unsuccessful message, which marks the download
     * failed.
     */
    private boolean checkDownloadAllowed(boolean available,long downloadedFromConnection) {
        boolean verified = verifyMap(source, mapInfo);
        if (verified) {
            return !available || hasEnoughSpace(downloadedFromConnection);
        } else {
            notifyMessage("",false,false);
        }
        return false;
    }

    private boolean hasEnoughSpace(long downloadedFromConnection) {
        long free = getFreeSpaceMb();
        // Space still needed is the total size minus what is already downloaded, both in MB: a 500
        // MB map with 100 MB read needs 400 MB, so 350 MB free fails with the lowStorage message.
        long requiredSpaceMb = getSize() - (downloadedFromConnection / 1024 / 1024);
        if (free < requiredSpaceMb) {
            notifyMessage(TextUtils2.fillTemplate(StringTable.lowStorage,new String[]{  free + "MB",requiredSpaceMb + "MB"}), false,true);
            return false;
        }
        return true;
    }

    /**
     * Counts down one second per step and reports the remaining time. Returns true as soon as a
     * cancel or an interrupt is seen, false when the full delay has passed.
     */
    private boolean waitWithRetry(String message, int retryDelay) {
        for (int k = 0; k < retryDelay; k++) {
            if (cancelled) {
                return true;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that code further up the thread still sees it.
                Thread.currentThread().interrupt();
                return true;
            }
            // The remaining seconds count down from retryDelay, so a 5-second wait posts 5s, 4s,
            // 3s, 2s and 1s, one after each sleep.
            notifyMessage(message + " in '" + (retryDelay - k) + "s'",true,true);
        }
        return false;
    }

    /**
     * Runs only when map info was set: it GETs the first source URL and lets the map info read the
     * response, passing it to listeners when readFrom reports success. A failed request is only
     * printed, and the allow check then runs without the storage test. Without map info the
     * download proceeds.
     */
    private boolean checkRemote() {
        if(mapInfo != null) {
            //  check MapUrl for changes on server, before we start download process.
            String[] trgUrls = source.getAllUrls();
            if (trgUrls.length > 0) {
                String downloadUrl =  trgUrls[0] ;
                InputStream inputStream=null;
                HttpConnection serverResponse=null;
                try {
                    serverResponse= (HttpConnection) Connector.open(
                            downloadUrl);
                    serverResponse.setRequestMethod("GET");
                    inputStream = serverResponse.openInputStream();
                    if (mapInfo.readFrom(inputStream )) {
                        notifyMapInfo(mapInfo);
                    }
                } catch (Exception cce) {
                    cce.printStackTrace();
                }finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                        if (serverResponse != null) {
                            try {
                                serverResponse.close();
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    }
            }
            return checkDownloadAllowed(false,0);
        }
        return true;
    }

    public void downloadFiles() throws Exception {
        if(!checkRemote() ) {
            return;
        }
        int timeStamp = 0;
        if(mapInfo!=null) {
            // The expiry serves as the timestamp for building both source and target URLs,
            // truncated to int.
            timeStamp = (int)mapInfo.getExpiry();
            ConfigTable headers=mapInfo.getHeaders();
            if(headers!=null){
                String mapDir=headers.getString("mapDir");
                // The header's subdirectory is appended to destDir as is, and only when none of
                // its segments is '..'.
                if(mapDir!=null && !mapDir.isEmpty() && isRelativeSubPath(mapDir)) {
                    this.destDir += mapDir;
                }
            }
        }
        // urls and downloadTargets are paired by index in the loop below, so the source must build
        // both arrays in the same order.
        String urls[] = source.getUrls(timeStamp);
        String downloadTargets[] = source.buildUrls(timeStamp, destDir);
        if(validateFiles) {
            for(int i=0;i<downloadTargets.length;i++){
                // Each existing target triggers deleteAll over the whole target list; the log sink
                // passes each deleted entry's value to notifyFile.
                boolean exists = FileJob.existsSimple(downloadTargets[i]);
                if (exists) {  // delete existing
                    FileJob.deleteAll(downloadTargets, new LogSink() {
                        public void flush() {
                            notifyFile(mapInfo.getKey());
                        }

                        public void writeLine(String line) {

                        }

                        public boolean isCancelled() {
                            return false;
                        }

                        public void writeEntry(String label, String value) {
                            notifyFile(value);
                        }
                    });
                }
            }
        }
        // The link file is written before downloading so a broken download can be found and named
        // later; deleteSaved deletes it at the end.
        SavedMapLink record = new SavedMapLink(source);
            record.save( source.buildAmurlPath(destDir));
        // One-element arrays let the anonymous downloader update these counters: chunksTotal holds
        // the bytes of finished files, chunk the latest count for the current file, and
        // totalMbDownloaded the last MB value reported.
        final long chunksTotal[] = {0};
        final long  chunk[] = {0};
        final int[]  totalMbDownloaded = new int[] {0};
        for (int i = 0; i < urls.length; i++) {
            String downloadUrl = urls[i];
            String targetFile = downloadTargets[i];

            currentDownload = new FileDownloader(downloadUrl, targetFile, true){
                protected boolean onChunk(final long totalReadOfURL, final long chunkBytes) {
                    chunk[0] =chunkBytes;
                    // Overall MB is the finished files' bytes plus the current file's count: 3 MiB
                    // done plus 1 MiB of the current file gives 4, and progress is posted only
                    // when this whole number changes.
                    int mbDownloaded = (int) ((chunkBytes + chunksTotal[0]) / 1024 / 1024);
                    if (mbDownloaded != totalMbDownloaded[0]) {
                        totalMbDownloaded[0] = mbDownloaded;
                        notifyProgress( totalMbDownloaded[0] );
                    }
                    // The cancel flag goes back to the downloader on every chunk.
                    return cancelled;
                }

                protected boolean isRangeValid(long totalReadOfURL, long contentLength) {
                    bytesDownloaded = contentLength;
                    // Adds the finished files' bytes so that the space check counts everything
                    // already downloaded.
                    totalReadOfURL += chunksTotal[0];
                    // Responses under 32000 bytes skip both map verification and the space check.
                    if(contentLength < 32000){
                        return true;
                    }
                    return checkDownloadAllowed(true,totalReadOfURL );
                }
            }.enableTempFile();
            currentDownload.start();
            // An incomplete file stops the loop, so later URLs are not fetched.
            if(!currentDownload.isComplete()) {
                break;
            }
            // The current file's last chunk count moves into the running total before the next URL
            // starts.
            chunksTotal[0] += chunk[0];
            chunk[0]=0;
        }
        record.deleteSaved();
        complete();
    }


    private static boolean isRelativeSubPath(String subPath) {
        // Backslashes count as separators too, so maps\..\x and maps/../x are both rejected.
        String[] segments = subPath.replace('\\', '/').split("/");
        for (String segment : segments) {
            if ("..".equals(segment.trim())) {
                return false;
            }
        }
        return true;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public int getSize() {
        long contentLength = source.getFileSize();
        if (contentLength <= 0) {
            if (mapInfo != null) {
                contentLength = mapInfo.getSize();
            }
        }
        // Whole MB by integer division, so 1,572,864 bytes gives 1; the size comes from the
        // source's file size first, then the map info's size, then the last content length.
        int mbFromFirmat = (int) (contentLength > 0 ? contentLength / 1024 / 1024 : (bytesDownloaded / 1024 / 1024));
        return mbFromFirmat;
    }

    @Override
    public void cancel() {
        cancelled=true;
    }

    @Override
    public String getName() {
        String downloadUrls[]= source.buildDefaultUrls(destDir);
        // The first of the default URLs built for destDir serves as the name.
        return downloadUrls[0];
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public MapUrl getSource() {
        return source;
    }

    protected long getFreeSpaceMb() {
        return FileSystem.getAvailableSpace(destDir)/1024/1024;
    }

    public CacheEntry getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(CacheEntry mapInfo) {
        this.mapInfo=mapInfo;
    }

    public void setTag(Object tag) {
        this.tag =tag;
    }

    public void start() {
        running=true;
        TaskExecutor.runOn(new Runnable(){
            public void run(){
                Throwable lastError=null;
                int trialCount=0;
                // Attempt numbers in messages start at 1, so the second attempt waits five seconds
                // and is labelled [2/30].
                while(trialCount<DOWNLOAD_RETRY_MAX ){
                    try {
                        if(trialCount>0){
                            // A cancel or interrupt during the wait ends the retries, leaving
                            // lastError from the previous attempt for the final report.
                            if(waitWithRetry("["+(trialCount+1)+"/"+DOWNLOAD_RETRY_MAX +"]",5)){
                                notifyStarted();
                                break;
                            }
                        }
                        downloadFiles();
                        lastError=null;
                        break;
                    } catch (Exception e){
                        lastError=e;
                        if(cancelled){
                            notifyStarted();
                            // cancelled downloads report no error
                            lastError=null;
                            break;
                        }
                        AppLog.logInfo("HttpDownloadable trialCount:"+trialCount, 0);
                    }
                    // Each failed attempt is posted as a successful message, so it does not set
                    // the failed flag; only the final report below does.
                    notifyMessage(lastError.getMessage(),true,true);
                    trialCount++;
                }
                if(lastError!=null) {
                    notifyMessage(lastError.getMessage(), false,true );
                }
                running=false;
            }
        },ExecutorId.FETCH);

    }

}
