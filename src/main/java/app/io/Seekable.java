package app.io;

import java.io.IOException;

/**
 * Minimal seekable read abstraction.
 */
public interface Seekable {

    /**
     * Moves the read position forward by the given count.
     */
    void skip(long p3) throws IOException;

    int readInto(byte[] p1, int p2, int p3) throws IOException;

    long getPosition();

    boolean isAtEnd();
}
