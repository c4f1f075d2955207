package app.bluetooth2;

import java.io.IOException;

/**
 * Sized connection with named attributes and deletion by name.
 */
public interface HttpConnection extends SizedConnection {
    void setAttribute(String name, String value) throws IOException;

    String getAttribute(String name) throws IOException;

    int available() throws IOException;

    void delete(String name) throws IOException;
}
