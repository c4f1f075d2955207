package app.io;

/**
 * Listener for streamed I/O operations that need to act on partial
 * progress.
 */

public interface ProgressListener2 {
    /**
     * A return value of true asks the transfer to stop.
     */
    boolean onProgress(long chunkBytes, long totalBytes);
}
