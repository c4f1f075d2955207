package app.http;

import app.bluetooth2.ConnectionHandle;
import lombok.SneakyThrows;

/**
 * Opens http and https URLs for Connector. Nothing is sent here: the request goes out when the
 * connection is first asked for its response.
 */
public class HttpConnectionFactory {

    /**
     * @param url      http or https URL
     * @param mode     Connector mode: 1 read, 2 write, 3 both; writing needs mode 2 or 3
     * @param timeouts whether connecting and reading give up after a while instead of waiting
     *                 without limit
     * @return the connection, an {@link app.bluetooth2.HttpConnection}
     */
    @SneakyThrows
    public ConnectionHandle open(String url, int mode, boolean timeouts) {
        // A malformed URL leaves as the MalformedURLException, undeclared.
        return new UrlHttpConnection(url, mode, timeouts);
    }
}
