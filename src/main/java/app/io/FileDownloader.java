/*
 * Downloads a URL into a file over HttpConnection, optionally resuming a partial file. start runs
 * doDownload and decides on retries. doDownload samples the last bufferSize bytes of the existing
 * file and requests the rest with a Range header. It checks that the first bytes received match
 * that tail, then has a DownloadTask copy the stream to disk while progress and speed are updated.
 * A finished transfer must total offset plus response length before complete is set and onComplete
 * runs. Subclasses hook in through isRangeValid, onChunk and onComplete, and cancel sets a flag
 * that the copy loop and the comparison read poll.
 */
package app.io;

import app.core.AppLog;
import app.core.TextUtils2;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileDownloader with resume support
 */

public class FileDownloader {

    /**
     * Exception thrown when resume fails
     */
    static class ResumeException extends Exception {
        public ResumeException(String string) {
            super(string);
        }
    }

    /**
     * Helper class to store partial data
     */
    static class PartialData {
        public byte[] data;
        public long offset;
    }

    /**
     * FileJob that ignores the input stream FileJob passes in and copies the HTTP body it was
     * given into the target file; the byte count goes into written[0] so doDownload can read it
     * after execute returns.
     */
    static class DownloadTask extends FileJob {
        private final FileDownloader owner;
        private final long[] written;
        private final long offset;
        private final InputStream source;

        DownloadTask(FileDownloader owner, String path, int access, long[] written, InputStream source, long offset) {
            super(path, access);
            this.owner = owner;
            this.written = written;
            this.source = source;
            this.offset = offset;
        }

        @Override
        protected void processStreams(InputStream unused, OutputStream output, Object context) {
            written[0] = FileJob.transfer(source, output, new ProgressListener2() {
                @Override
                public boolean onProgress(long chunkBytes, long totalBytes) {
                    // On cancel the listener answers true to transfer; otherwise the retry counter
                    // is cleared, because data is arriving, so start keeps retrying a download
                    // that fails late.
                    if (owner.cancelled) {
                        return true;
                    }
                    owner.retryCount = 0;
                    // Positions are absolute in the file: offset is where the requested range
                    // starts, and totalBytes is added to it.
                    owner.updateProgress(chunkBytes, offset + totalBytes);
                    return owner.onChunk(chunkBytes, offset + totalBytes);
                }
            });
        }
    }

    // Members for progress
    private long lastTime;
    /**
     * lastTime (ms) and lastBytes hold the previous speed sample, speed is in bytes per second,
     * and retryCount counts consecutive failed attempts in start.
     */
    private long lastBytes;
    private long speed;
    private int retryCount;
    private long totalLength;

    /**
     * Whether a resume of an existing partial file is tried first.
     */

    private boolean resume;

    /**
     * The bufferSize is only important for a resume-download
     * It defines here where to start to check if the begin of data is unchanged
     */
    private int bufferSize = 16384;
    private boolean complete;
    private String url;
    /**
     * When set, the download is written to filePath plus ".temp", and FileJob.writeContent is
     * called with the temp and final paths once the size check passes.
     */
    private boolean useTempFile;
    private String filePath;
    /**
     * Set by cancel and polled by the transfer listener and by readFullBlock, which clears it when
     * it throws.
     */
    private boolean cancelled;

    public FileDownloader(String url, String filePath, boolean resume) {
        this.url = url;
        this.filePath = filePath;
        this.resume = resume;
        cancelled = false;
    }

    private String getTargetPath() {
        return useTempFile ? filePath + ".temp" : filePath;
    }

    /**
     * Samples at most once every 2 seconds: speed = bytes since the last sample × 1000 / elapsed
     * ms, so 500000 bytes over 2500 ms gives 200000 bytes per second. The first call only records
     * a baseline because lastTime is still 0. The now argument is not used.
     */
    final void updateProgress(long now, long target) {
        long curTime = System.currentTimeMillis();
        long interval = curTime - lastTime;
        if (interval > 2000) {
            try {
                if (lastTime != 0) {
                    speed = ((target - lastBytes) * 1000) / interval;
                }
                lastTime = curTime;
                lastBytes = target;
            } catch (Exception e) {
                AppLog.logErrorTrace("onProgressInternal ", e);
            }
        }
    }

    /**
     * Hook called after the status check; returning false ends doDownload quietly, without setting
     * complete or calling onComplete, while finally still closes the connection.
     */
    protected boolean isRangeValid(long offset, long length) {
        return true;
    }

    private static void checkStatus(int resp, String url) throws Exception {
        if (resp < 200 || resp > 299) {
            throw new Exception("Downloading file \"" + url + "\" failed, ResponseCode: " + resp);
        }
    }

    /**
     * 416 means the requested range start is not available, so it becomes a ResumeException, which
     * start answers with a full download from byte 0; any other code outside 200–299 becomes a
     * plain Exception.
     */
    private static void checkResume(int responseCode, long offset, String url) throws Exception {
        if (responseCode == 416) {
            AppLog.logErrorLine("Resume not possible, HTTP-Response: " + responseCode + " Offset: " + offset);
            throw new ResumeException("Offset out of range, offset: " + offset);
        }
        checkStatus(responseCode, url);
    }

    private void doDownload(boolean doResume) throws Exception {
        // Reset first so a failed attempt never leaves complete true from an earlier run.
        complete = false;
        // With a temp file enabled, an existing final file and the temp path are both passed to
        // FileJob.writeContent before the tail is sampled.
        if (FileJob.isExisting(filePath)) {
            if (useTempFile) {
                FileJob.writeContent(filePath, getTargetPath());
            }
        }

        PartialData partialData = null;
        if (doResume) {
            // Only the last bufferSize bytes are read: a 50000-byte file with 16384 gives offset
            // 33616. A missing file, or one of 16384 bytes or less, gives offset 0 and a full
            // download.
            partialData = fetchPartial(getTargetPath(), bufferSize);
        }
        long offset = 0;
        if (partialData != null) {
            offset = partialData.offset;
        }
        InputStream in = null;
        HttpConnection httpConn = null;
        long length;
        try {
            httpConn = (HttpConnection) Connector.open(url);
            httpConn.setRequestMethod("GET");
            if (offset > 0) {
                // Requests everything from offset on; the range overlaps the sampled tail so the
                // overlap can be compared.
                httpConn.setRequestProperty("Range", "Bytes=" + offset + "-");
            }
            int responseCode = httpConn.getResponseCode();
            checkResume(responseCode, offset, url);
            // This is the length of this response body, which on a resume covers only the
            // requested range, not the whole file.
            length = httpConn.getLength();
            totalLength = length;
            if (!isRangeValid(offset, length)) {
                return;
            }
            in = httpConn.openInputStream();

            if (offset > 0) {
                try {
                    // Compare data from file & from stream
                    byte[] received = readFullBlock(in, partialData.data.length);
                    // The first bytes of the range must equal the file's tail; a mismatch is
                    // turned into a ResumeException so start restarts from byte 0.
                    if (!TextUtils2.startsWithBytes(partialData.data, received, received.length)) {
                        throw new Exception("#Data at the end of the existing file does not match downloaded data.");
                    }
                } catch (Exception ex) {
                    // Cancellation must reach start as InterruptedException; wrapping it as a
                    // resume failure would start a fresh download instead.
                    if (ex instanceof InterruptedException) {
                        throw ex;
                    }
                    throw new ResumeException(ex.toString());
                }
            }

            long[] counts = new long[1];
            // The compared block has already been consumed from in, so the task writes only what
            // follows it; access 515 is used on a resume and 3 otherwise.
            DownloadTask task = new DownloadTask(this, getTargetPath(), offset > 0 ? 515 : 3, counts, in, offset);
            task.cacheEnabled = false;
            task.execute();
            // An unknown length (0 or less) skips the check. Example: file 50000 bytes, offset
            // 33616, response length 66384; after the 16384-byte comparison, 50000 bytes are
            // written, so the file must be 100000 = 33616 + 66384.
            if (length > 0) {
                long downloadSize = FileJob.fileSize(getTargetPath());
                if (downloadSize != offset + length) {
                    throw new Exception("Download size mismatch content: \"" + length + "\" offset: \"" + offset + "\" file: \"" + downloadSize + "\"!");
                }
            }
            if (useTempFile) {
                FileJob.writeContent(getTargetPath(), filePath);
            }
            // Rebuilds the final size from the compared block, the bytes the task wrote and the
            // offset: with the numbers above, 16384 + 50000 + 33616 = 100000. A fresh download
            // gives counts[0] alone.
            long total = (offset > 0 ? bufferSize : 0) + counts[0] + offset;
            onChunk(total, total);
        } finally {
            // Close errors are ignored so they cannot replace the exception that got here.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception exx) {
                }
            }
            if (httpConn != null) {
                try {
                    httpConn.close();
                } catch (Exception exx) {
                }
            }
        }
        // Reached only when nothing threw and isRangeValid allowed the transfer.
        complete = true;
        onComplete();
    }

    /**
     * Same as readBlockFromStream, returns the exact size of data read
     */
    private byte[] readFullBlock(InputStream dataInput, int hint) throws Exception {
        // Reads exactly hint bytes in steps of hint / 10 (1638 for the 16384-byte tail). It fails
        // at end of stream or after more than 1000 empty reads, and returns null for a null
        // stream.
        if (dataInput != null) {
            int len = hint;
            byte[] result = new byte[len];
            int chunkSize = len / 10;

            // Read till the buffer is filled up before
            int read = 0;
            int countZeros = 0;
            while (!cancelled && read < len) {
                int toRead = len - read;
                int read2 = (toRead <= chunkSize)
                        ? dataInput.read(result, read, toRead)
                        : dataInput.read(result, read, chunkSize);
                if (read2 < 0) {
                    throw new EOFException("count err");
                }
                read += read2;
                if (read2 == 0) {
                    countZeros++;
                }
                if (countZeros > 1000) {
                    throw new Exception(
                            "readBlockFromStream - Ermergeny exit, read 0 bytes to often!");
                }
            }
            // The flag is consumed here, so the next start call is not cancelled straight away.
            if (cancelled) {
                cancelled = false;
                throw new InterruptedException();
            }
            return result;
        }
        return null;
    }

    /**
     * Reads the tail of target through a FileJob opened with access 1. The result is never null;
     * data stays null and offset 0 unless the file is longer than bytes and one read returned the
     * whole tail.
     */
    private static PartialData fetchPartial(String target, final int bytes) throws ResumeException {
        try {
            PartialData partial = new PartialData();
            if (FileJob.existsSimple(target)) {
                FileJob job = new FileJob(target, 1) {
                    @Override
                    protected void processStreams(InputStream fis, OutputStream os, Object extra) {
                        try {
                            long fileSize = getTargetSize();
                            if (fileSize > bytes) {
                                partial.offset = fileSize - bytes;
                                fis.skip(partial.offset);
                                partial.data = new byte[bytes];
                                int count = fis.read(partial.data);
                                // A short single read counts as no usable tail; it is not retried.
                                if (count != partial.data.length) {
                                    partial.data = null;
                                    partial.offset = 0;
                                }
                            }
                        } catch (Throwable t) {
                            // Rethrown unchecked because this override declares no exceptions; the
                            // outer catch turns it into a ResumeException.
                            throw sneakyThrow(t);
                        }
                    }
                };
                job.cacheEnabled = false;
                job.execute();
            }
            return partial;
        } catch (Exception ex) {
            throw new ResumeException(ex.toString());
        }
    }

    /**
     * Tells the downloader to create an temp file
     */

    public FileDownloader enableTempFile() {
        useTempFile = true;
        return this;
    }

    public long getSpeed() {
        return speed;
    }

    public boolean isComplete() {
        return complete;
    }

    protected void onComplete() {
    }

    /**
     * Hook that receives the byte count and the absolute position; its result is what the progress
     * listener returns to FileJob.transfer. It is also called once at the end with the final size
     * as both arguments.
     */
    protected boolean onChunk(long fileOffset, long written) {
        return false;
    }

    /**
     * A failed resume is retried once as a full download, outside the retry loop. Interruptions
     * are logged and rethrown. With a temp file, other errors are rethrown at once; otherwise
     * start calls itself until retryCount passes 2, which is three attempts in a row with no data
     * received, since any progress resets the counter.
     */
    public void start() throws Exception {
        try {
            doDownload(resume);
        } catch (ResumeException ex) {
            AppLog.logErrorTrace("#Resume Failed.", ex);
            doDownload(false);
        } catch (FileJob.AbortedException e) {
            AppLog.logErrorTrace("#Interrupted", e);
            throw e;
        } catch (InterruptedException e) {
            AppLog.logErrorTrace("#Interrupted", e);
            throw e;
        } catch (Exception ex) {
            if (useTempFile) throw ex;
            retryCount++;
            if (retryCount > 2) {
                throw ex;
            }
            start();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The cast is unchecked under erasure, so any Throwable, checked or not, is thrown without a
     * throws clause; the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
