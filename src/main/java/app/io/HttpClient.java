/*
 * Fetches URLs and returns the whole response body as bytes. https URLs, and URLs forced onto that
 * path, go through the platform HttpConnection in fetchOverHttp. Plain http uses a raw keep-alive
 * socket: sendRequest writes the request and parses the status and headers, then readBody reads a
 * fixed-length or chunked body. Host, port, socket and its two streams stay in fields between
 * calls, and closeAll drops them together when the host changes, a request fails or the status is
 * not 200. A static interrupted flag aborts reads with InterruptedException, and a ProgressTracker
 * reports read progress.
 */
package app.io;

import app.core.AppLog;
import app.core.ConfigTable;
import app.core.TextUtils2;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;
import app.bluetooth2.SocketConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class HttpClient {

    /**
     * Opens the socket and its input stream on first use; returns null if connect failed, which
     * makes sendRequest return null.
     */
    private DataInputStream getInput() throws IOException {
        if (input == null) {
            connect();
            if (socket != null) {
                input = socket.openDataInputStream();
            }
        }
        return input;
    }

    /**
     * Creates the shared client on first use; shutdown clears it so the next call builds a new
     * one.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    private String host;
    /**
     * Port for the socket path; updateHostPort replaces it from each absolute URL, using 80 when
     * the URL names none.
     */
    private int port = 8080;
    /**
     * socket, input and output persist across requests for keep-alive and are cleared together by
     * closeAll.
     */
    private SocketConnection socket;
    private DataInputStream input;
    private OutputStream output;

    /**
     * Receives read progress from both fetch paths; setProgress sets its listener.
     */
    private ProgressTracker progress = new ProgressTracker();
    private String[] requestHeaders = new String[4];
    private String[] responseHeaders = new String[4];

    /**
     * Chooses the transport by scheme: https and httpx use HttpConnection, with httpx rewritten to
     * https; other URLs use the keep-alive socket. At most two attempts are made, with a
     * disconnect after each failure. InterruptedException and HttpStatusException stop at once; if
     * both attempts fail with other errors, the exception is dropped and null is returned.
     */
    public synchronized byte[] fetchWithRetry(String url, byte[] bytes, Map<String, String> reqHeaders,
                                              ResponseHolder responseHolder, boolean isRetry) {
        try {
            boolean forceHttps = false;
            boolean forceSockets = false;
            if (url.startsWith("https://")) {
                forceHttps = true;
            } else if (url.startsWith("httpx://")) {
                url = url.replace("httpx://", "https://");
                forceSockets = true;
            }
            // URLs containing this substring always take the HttpConnection path, even over plain
            // http.
            if (url.contains("openslope")) {
                forceSockets = true;
            }
            for (int i = 0; i < 2; i++) {
                Exception exception;
                try {
                    if (forceHttps || forceSockets) {
                        return fetchOverHttp(url, bytes, reqHeaders, responseHolder, isRetry);
                    } else {
                        return fetchOverSocket(url, bytes, reqHeaders, responseHolder, isRetry);
                    }
                } catch (InterruptedException e) {
                    disconnect();
                    throw e;
                } catch (HttpStatusException e2) {
                    throw e2;
                } catch (Exception e3) {
                    exception = e3;
                }
                disconnect();
            }
            return null;
        } catch (Throwable t) {
            // Rethrows checked exceptions such as InterruptedException unchecked, since the method
            // declares none.
            throw sneakyThrow(t);
        }
    }

    private synchronized byte[] fetchOverSocket(String url, byte[] bytes, Map<String, String> reqHeaders,
                                                ResponseHolder responseHolder, boolean isRetry) throws Exception {
        // Clears a leftover interrupt so an earlier request's flag cannot abort this one.
        interrupted = false;
        // A one-element array lets sendRequest return the Content-Length alongside the stream.
        int[] ret_contentLength = new int[1];
        // A holder is always needed because readBody takes Transfer-Encoding from its headers.
        if (responseHolder == null) {
            responseHolder = new ResponseHolder();
        }
        // When sendRequest returns null (no connection), readBody returns null as well.
        return readBody(
                sendRequest(url, bytes, reqHeaders, ret_contentLength, responseHolder), ret_contentLength[0],
                responseHolder.headers);
    }

    private byte[] fetchOverHttp(String url, byte[] data, Map<String, String> headers, ResponseHolder responseHolder,
                                 boolean isRetry) throws Exception {
        interrupted = false;
        HttpConnection con = (HttpConnection) Connector.open(url, 3, true);
        InputStream output = null;
        try {
            if (data != null) {
                con.setRequestMethod("POST");
            }
            con.setRequestProperty("User-Agent", "ape");
            if (headers != null) {
                for (String key : headers.keySet()) {
                    con.setRequestProperty(key, headers.get(key));
                }
            }
            if (data != null) {
                OutputStream os = con.openOutputStream();
                os.write(data);
                os.close();
            }
            // Defaults to 1 so progress has a non-zero total when the header is missing or
            // unparseable; it only drives progress and does not limit the read.
            int totalLength = 1;
            try {
                String str = con.getHeaderField("Content-Length");
                if (str != null && str.length() > 0) {
                    totalLength = Integer.valueOf(str);
                }
            } catch (Exception exx) {
                AppLog.logErrorTrace("Content-Length failed! '" + url + "'! " + exx.getMessage(), exx);
            }
            output = con.openDataInputStream();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int resultCode = con.getResponseCode();
            if (resultCode != 200) {
                // Only 301 to 309 with a non-empty Location are followed, each by a recursive call
                // with the same body and headers.
                if (resultCode > 300 && resultCode < 310) {
                    String location = con.getHeaderField("Location");
                    if (location != null && location.length() > 0) {
                        return fetchOverHttp(location, data, headers, responseHolder, isRetry);
                    }
                }
                throw new HttpStatusException(resultCode, "Failed: " + resultCode + " \"" + host + url + "\"");
            }
            byte[] buffer = new byte[2048];
            progress.start();
            int offset = 0;
            // Reads 2048-byte pieces until end of stream, so the body ends when the stream ends,
            // not at Content-Length.
            while (true) {
                int size = output.read(buffer, 0, buffer.length);
                if (size < 0) {
                    progress.finish();
                    return bout.toByteArray();
                }
                int offset2 = offset + size;
                // Checked after every read; the flag is reset before throwing so the next request
                // starts clean.
                if (interrupted) {
                    interrupted = false;
                    throw new InterruptedException();
                }
                progress.update(offset2, totalLength, null);
                bout.write(buffer, 0, size);
                offset = offset2;
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable th) {
                }
            }
            try {
                con.close();
            } catch (Throwable th2) {
            }
        }
    }

    private synchronized DataInputStream sendRequest(String url, byte[] data, Map<String, String> headers,
                                                     int[] contentLength, ResponseHolder responseHolder)
            throws Exception {
        // An absolute URL sets host and port and is cut down to its path; a relative path reuses
        // the host from the last absolute URL.
        if (url.startsWith("http://")) {
            String[] parts = splitUrl(url);
            updateHostPort(parts[0]);
            url = parts[1];
        }
        if (host == null) {
            throw new Exception(
                    "No Host specified, either pass a fully http url, or specify a server during construction!");
        }
        // connect runs from whichever getter runs first; the other reuses the same socket.
        OutputStream out = getOutput();
        DataInputStream dis = getInput();
        // Null streams mean the socket could not be opened.
        if (out == null || dis == null) {
            return null;
        }
        writeRequest(out, host, url, headers, data);
        ConfigTable headers2 = readHeaders(dis);
        if (responseHolder != null) {
            responseHolder.headers = headers2;
        }
        int cl = headers2.getInt("Content-Length");
        String feedbackUrl = (String) headers2.get("FeedbackUrl");
        // The request carries FeedbackUrl, and if the response echoes it back, it must match. A
        // mismatch means the response on this socket belongs to another request; the exception
        // makes fetchWithRetry disconnect and try again.
        if (feedbackUrl != null && feedbackUrl.length() > 0 && !url.equals(feedbackUrl)) {
            throw new Exception(
                    "FeedbackUrl check failed: requested URL: \"" + url + "\" got-feedback: \"" + feedbackUrl + "\"!");
        }
        if (!headers2.get("responsecode").equals("200")) {
            // Drops whatever is buffered and closes the keep-alive socket so the next request does
            // not read the leftovers.
            dis.skip(dis.available());
            disconnect();
            throw new HttpStatusException(headers2.getInt("responsecode"), "Failed: " + headers2.get("responsecode") + " " + headers2.get("responseinfo") + " \"" + host + url + "\"");
        }
        if (contentLength == null || contentLength.length != 1) {
            throw new Exception("ret_contentLength must not be null and size must be 1!");
        }
        contentLength[0] = cl;
        return dis;
    }

    private OutputStream getOutput() throws IOException {
        if (output == null) {
            connect();
            if (socket != null) {
                output = socket.openOutputStream();
            }
        }
        return output;
    }

    /**
     * Opens a socket only when none is held. Errors are logged and leave socket null, which
     * callers see as null streams.
     */
    private synchronized SocketConnection connect() {
        if (socket == null) {
            try {
                socket = (SocketConnection) Connector.open("socket://" + host + ":" + port, 3, true);
                if (socket != null) {
                    socket.setSocketOption((byte) 100, 3000);
                }
            } catch (Exception e) {
                AppLog.logErrorTrace("Socket Err", e);
            }
        }
        return socket;
    }

    /**
     * Synchronized so a disconnect cannot run while another synchronized method of this client
     * holds the lock; closeAll itself is not synchronized.
     */
    public synchronized void disconnect() {
        closeAll();
    }

    /**
     * Carries the parsed response headers back to the caller on the socket path; fetchOverHttp
     * does not fill it.
     */
    public static class ResponseHolder {
        public ConfigTable headers;
    }

    /**
     * Closes and forgets the shared instance and clears lastKey; a later getInstance builds a
     * fresh client.
     */
    public static void shutdown() {
        if (instance != null) {
            instance.closeAll();
            instance = null;
        }
        lastKey = null;
    }

    /**
     * Close errors are ignored, and all three fields are nulled so the next getInput or getOutput
     * reconnects.
     */
    public void closeAll() {
        if (input != null) {
            try {
                input.close();
            } catch (Throwable th) {
            }
        }
        if (output != null) {
            try {
                output.close();
            } catch (Throwable th2) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable th3) {
            }
        }
        input = null;
        output = null;
        socket = null;
    }

    public static HttpClient instance;
    /**
     * Static, so one flag covers every client; each reader clears it when it acts on it.
     */
    public static volatile boolean interrupted;
    private static String lastKey;
    /**
     * Read only here, where it is added to the message when a response lacks an HTTP/1.x status
     * line.
     */
    static StringBuffer errorLog = new StringBuffer();

    /**
     * Reads exactly hint bytes in pieces of at most hint/10 and at most 2048: 100000 gives
     * 2048-byte reads, 30 gives 3-byte reads. Zero returns an empty array and a negative length is
     * rejected. Early end of stream throws EOFException, more than 1000 empty reads abort, and
     * progress is reported after each piece.
     */
    private byte[] readBlock(InputStream dataInput, int hint) throws Exception {
        byte[] ret_data;
        if (dataInput != null) {
            int len = hint;
            if (len < 0) {
                throw new IOException("Invalid block length: " + len);
            }
            // at least one byte per read, otherwise short bodies only ever read 0 bytes
            int chunkSize = Math.max(1, len / 10);
            byte[] buffer = new byte[Math.min(chunkSize, 2048)];
            ByteArrayOutputStream blockOut = new ByteArrayOutputStream(Math.min(len, 2048));
            int read = 0;
            int countZeros = 0;
            progress.start();
            while (!interrupted && read < len) {
                int toRead = Math.min(len - read, buffer.length);
                int read2 = dataInput.read(buffer, 0, toRead);
                if (read2 < 0) {
                    throw new EOFException("count err");
                }
                blockOut.write(buffer, 0, read2);
                read += read2;
                progress.update(read, len, null);
                if (read2 == 0) {
                    countZeros++;
                }
                if (countZeros > 1000) {
                    progress.start();
                    throw new Exception("readBlockFromStream - Ermergeny exit, read 0 bytes to often!");
                }
            }
            progress.finish();
            // An interrupt seen after the loop is cleared and thrown, and the bytes read so far
            // are discarded.
            if (interrupted) {
                interrupted = false;
                throw new InterruptedException();
            }
            ret_data = blockOut.toByteArray();
        } else {
            ret_data = null;
        }
        return ret_data;
    }

    /**
     * Reads one byte at a time, turning each byte straight into a char. A line ends only at CRLF
     * or end of stream, and bare CR and LF bytes are dropped from the text. A line with no end
     * within about 1000 bytes throws.
     */
    private String readLine(InputStream dataInput) throws Exception {
        StringBuffer line = new StringBuffer();
        int i = 1000;
        char last = ' ';
        while (true) {
            int ch = dataInput.read();
            if (ch < 0) {
                break;
            }
            char c = (char) ch;
            if (c == '\n') {
                if (last == '\r') {
                    break;
                }
            } else if (c != '\r') {
                line.append(c);
            }
            if (i < 0) {
                throw new Exception("No valid header line found within 1000 bytes.");
            }
            i--;
            last = c;
        }
        return line.toString();
    }

    /**
     * Without chunked Transfer-Encoding the body is exactly Content-Length bytes. A chunked body
     * repeats a hex size line, that many bytes and a CRLF until the size is 0; for example "1a"
     * reads 26 bytes.
     */
    private byte[] readBody(InputStream dataInput, int hint, ConfigTable headers) throws Exception {
        if (dataInput == null) {
            return null;
        }
        String transEnc = headers.getString("Transfer-Encoding");
        if (!transEnc.toLowerCase().equals("chunked")) {
            return readBlock(dataInput, hint);
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        while (!interrupted) {
            int lenLen = TextUtils2.hexToInt(readLine(dataInput));
            if (lenLen == 0) {
                break;
            }
            byte[] block = readBlock(dataInput, lenLen);
            byteOut.write(block, 0, block.length);
            if (!interrupted) {
                // Consumes the CRLF after each chunk's data so the next readLine sees the next
                // size line.
                readLine(dataInput);
            }
        }
        return byteOut.toByteArray();
    }

    /**
     * The status line "HTTP/1.1 404 Not Found" gives responsecode "404" (characters 9 to 11) and
     * responseinfo "Not Found" (from 13), and httpversion is stored as 11 or 10. Header lines are
     * split at the first colon, with the value trimmed, until an empty line.
     */
    private ConfigTable readHeaders(InputStream dataInput) throws Exception {
        ConfigTable ret = new ConfigTable();
        String line = readLine(dataInput);
        int httpVersion = line.startsWith("HTTP/1.1") ? 11 : line.startsWith("HTTP/1.0") ? 10 : 0;
        if (httpVersion == 0) {
            throw new Exception("Response does not start with HTTP/1.X: \"" + line + "\" EE:" + errorLog);
        }
        int respCode = Integer.valueOf(line.substring(9, 12));
        String respInfo = line.substring(13);
        ret.put("responsecode", String.valueOf(respCode));
        ret.put("responseinfo", respInfo);
        ret.put("httpversion", String.valueOf(httpVersion));
        while (true) {
            String line2 = readLine(dataInput);
            if (line2 == null || line2.length() == 0) {
                return ret;
            }
            int col = line2.indexOf(":");
            ret.put(line2.substring(0, col), line2.substring(col + 1).trim());
        }
    }

    /**
     * "host:8081" sets port 8081 and host "host"; without a colon the port is 80. Any change drops
     * the open socket so the next request connects to the new address. Returns whether anything
     * changed.
     */
    private boolean updateHostPort(String urlPart) {
        boolean hostOrPortChanged = false;
        int port = 80;
        int col = urlPart.indexOf(":");
        if (col >= 0) {
            port = Integer.valueOf(urlPart.substring(col + 1));
            urlPart = urlPart.substring(0, col);
        }
        if (this.port != port) {
            this.port = port;
            hostOrPortChanged = true;
        }
        if (this.host == null || !this.host.equals(urlPart)) {
            this.host = urlPart;
            hostOrPortChanged = true;
        }
        if (hostOrPortChanged) {
            disconnect();
        }
        return hostOrPortChanged;
    }

    private static String[] splitUrl(String url) throws Exception {
        if (!url.startsWith("http://")) {
            throw new Exception("Unkown protcol, must start with http://!");
        }
        int nextSlash = url.indexOf("/", 7);
        if (nextSlash < 0) {
            return new String[]{url.substring(7).toLowerCase(), "/"};
        }
        if (nextSlash <= 0) {
            throw new Exception("Could not extract host from url \"" + url + "\"");
        }
        return new String[]{url.substring(7, nextSlash).toLowerCase(), url.substring(nextSlash)};
    }

    /**
     * Builds the whole request in one buffer: GET without a body, POST with Content-Length
     * otherwise, a Host line unless the caller supplies one, the caller's headers, and fixed
     * User-Agent, Accept and keep-alive lines. It ends with FeedbackUrl set to the request path,
     * which sendRequest checks on the response.
     */
    private static void writeRequest(OutputStream out, String host, String url, Map<String, String> headers,
                                     byte[] data) throws IOException {
        StringBuffer header = new StringBuffer();
        if (data == null) {
            header.append("GET ");
        } else {
            header.append("POST ");
        }
        header.append(url);
        header.append(" HTTP/1.1\r\n");
        if (headers == null || !headers.containsKey("Host")) {
            header.append("Host: ");
            header.append(host);
            header.append("\r\n");
        }
        if (data != null) {
            header.append("Content-Length: ");
            header.append(data.length);
            header.append("\r\n");
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                header.append(key + ": " + headers.get(key));
                header.append("\r\n");
            }
        }
        header.append("User-Agent: ape\r\n");
        header.append("Accept: text/html, image/png, image/jpeg, image/gif, */*;q=0.1\r\n");
        header.append("Connection: keep-alive\r\n");
        header.append("FeedbackUrl: ").append(url).append("\r\n");
        header.append("\r\n");
        // The header text is encoded with the platform default charset; the body bytes follow, and
        // flush sends both.
        out.write(header.toString().getBytes());
        if (data != null) {
            out.write(data);
        }
        out.flush();
    }

    /**
     * Public entry point for requests; with null postData no body is sent.
     */
    public byte[] fetch(String url, byte[] postData, Map<String, String> headers, ResponseHolder rheaders) {
        return fetchWithRetry(url, postData, headers, rheaders, false);
    }

    public void setProgress(ProgressListener listener) {
        progress.setListener(listener);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
