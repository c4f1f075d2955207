package app.io;

/**
 * Callback interface used to report changes in the current read position.
 */
public interface OffsetListener {
    /**
     * Called with the new read position.
     */
    void onOffset(long offset);
}
