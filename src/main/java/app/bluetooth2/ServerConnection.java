/*
 * Listening connection whose acceptAndOpen returns a StreamConnection for an accepted peer.
 */
package app.bluetooth2;

import java.io.IOException;

public interface ServerConnection extends ConnectionHandle {
    StreamConnection acceptAndOpen() throws IOException;
}
