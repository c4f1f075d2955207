package app.bluetooth2;

import java.io.IOException;

/**
 * Stream connection with socket options, local address and closed-state query.
 */
public interface SocketConnection extends StreamConnection {
    void setSocketOption(byte option, int value) throws IOException;

    String getLocalAddress() throws IOException;

    /**
     * @return the IP address of the other end of the connection
     */
    String getAddress() throws IOException;

    boolean isClosed();
}
