package app.http;

import app.bluetooth2.HttpConnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * HttpConnection on java.net.HttpURLConnection. Request method and properties are set first; the
 * request is sent when the response code, a header field, the length or the input stream is
 * first asked for. As with J2ME's HttpConnection, an error status (4xx, 5xx) still gives its
 * response body through openInputStream.
 */
public class UrlHttpConnection implements HttpConnection {
    /** Connector mode bit that allows openOutputStream. */
    private static final int WRITE = 2;
    /** Connect and read timeout when timeouts were asked for. */
    private static final int TIMEOUT_MS = 30000;

    private final HttpURLConnection connection;
    private final int mode;
    private InputStream input;
    private OutputStream output;

    public UrlHttpConnection(String url, int mode, boolean timeouts) throws IOException {
        URLConnection urlConnection = new URL(url).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URL: " + url);
        }
        this.connection = (HttpURLConnection) urlConnection;
        this.mode = mode;
        if (timeouts) {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
        }
    }

    @Override
    public void setRequestMethod(String method) throws IOException {
        try {
            connection.setRequestMethod(method);
        } catch (IllegalStateException e) {
            // The request has already been sent.
            throw new IOException("Request already sent: " + e.getMessage());
        }
    }

    @Override
    public void setRequestProperty(String name, String value) throws IOException {
        try {
            connection.setRequestProperty(name, value);
        } catch (IllegalStateException e) {
            throw new IOException("Request already sent: " + e.getMessage());
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * @return the value of the named response header, or null when the response has none
     */
    @Override
    public String getHeaderField(String name) throws IOException {
        return connection.getHeaderField(name);
    }

    /**
     * @return the Content-Length of the response, -1 when it is unknown
     */
    @Override
    public long getLength() {
        return connection.getContentLengthLong();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        try {
            input = connection.getInputStream();
        } catch (IOException e) {
            // An error status fails getInputStream; its body is the error stream. Without a
            // response (no connection, timeout) there is none and the failure stands.
            InputStream errorBody = connection.getErrorStream();
            if (errorBody == null) {
                throw e;
            }
            input = errorBody;
        }
        return input;
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    /**
     * The request body; it is sent with the request, so it is written before the response is
     * asked for.
     */
    @Override
    public OutputStream openOutputStream() throws IOException {
        if ((mode & WRITE) == 0) {
            throw new IOException("Connection not opened for writing");
        }
        connection.setDoOutput(true);
        output = connection.getOutputStream();
        return output;
    }

    /**
     * As in J2ME, streams already opened stay usable and release the connection when they are
     * closed; a connection without open streams is released here.
     */
    @Override
    public void close() throws IOException {
        if (input == null && output == null) {
            connection.disconnect();
        }
    }
}
