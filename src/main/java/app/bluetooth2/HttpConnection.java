package app.bluetooth2;

import java.io.IOException;

/**
 * Sized connection to an HTTP resource: request method and properties are set before the
 * request is sent; response code and header fields are read from the response.
 */
public interface HttpConnection extends SizedConnection {
    void setRequestProperty(String name, String value) throws IOException;

    String getHeaderField(String name) throws IOException;

    int getResponseCode() throws IOException;

    void setRequestMethod(String method) throws IOException;
}
