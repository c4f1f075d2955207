/*
 * Root of the connection types, where closing is the only shared operation.
 */
package app.bluetooth2;

import java.io.IOException;

public interface ConnectionHandle {
    void close() throws IOException;
}
