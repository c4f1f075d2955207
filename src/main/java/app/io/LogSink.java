package app.io;

/**
 * Simple abstraction for a log sink.
 */
public interface LogSink {
    void clear();

    /**
     * Writes one message to the sink.
     */
    void write(String p0);

    boolean isEnabled();

    void write(String p0, String p1);
}
