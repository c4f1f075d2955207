/*
 * Server connection that also reports its port and local address.
 */
package app.bluetooth2;

public interface ServerSocketConnection extends ServerConnection {
    int getPort();

    String getLocalAddress();
}
