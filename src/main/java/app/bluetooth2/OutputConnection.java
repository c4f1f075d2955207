/*
 * Connection that can be written through an OutputStream.
 */
package app.bluetooth2;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends ConnectionHandle {
    OutputStream openOutputStream() throws IOException;
}
