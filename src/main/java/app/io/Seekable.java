/*
 * Read-cursor contract: skip bytes, fill part of a buffer, report position and end.
 */
package app.io;

import java.io.IOException;

/**
 * Minimal seekable read abstraction.
 */
public interface Seekable {

    void skip(long count) throws IOException;

    int readInto(byte[] data, int offset, int length) throws IOException;

    long getPosition();

    boolean isAtEnd();
}
