package app.io;

/**
 * Simple abstraction for a log sink.
 */
public interface LogSink {
    void flush();

    /**
     * Writes one message to the sink.
     */
    void writeLine(String p0);

    boolean isCancelled();

    void writeEntry(String p0, String p1);
}
