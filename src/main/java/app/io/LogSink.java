package app.io;

/**
 * Simple abstraction for a log sink.
 */
public interface LogSink {
    void flush();

    /**
     * Writes one message to the sink.
     */
    void writeLine(String message);

    boolean isCancelled();

    void writeEntry(String title, String body);
}
