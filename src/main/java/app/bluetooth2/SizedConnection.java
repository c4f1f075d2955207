/*
 * Stream connection that also reports a length as a long.
 */
package app.bluetooth2;

public interface SizedConnection extends StreamConnection {
    long getLength();
}
