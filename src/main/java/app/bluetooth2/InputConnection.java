/*
 * Connection that can be read as a raw InputStream or wrapped in a DataInputStream.
 */
package app.bluetooth2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends ConnectionHandle {
    InputStream openInputStream() throws IOException;

    DataInputStream openDataInputStream() throws IOException;
}
