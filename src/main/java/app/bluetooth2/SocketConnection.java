package app.bluetooth2;

import java.io.IOException;

/**
 * Stream connection with header writing, local address and closed-state query.
 */
public interface SocketConnection extends StreamConnection {
    void writeHeader(byte b, int length) throws IOException;

    String getLocalAddress() throws IOException;

    boolean isClosed();
}
