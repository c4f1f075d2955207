/*
 * Tests that Connector.open turns http and file URLs into working connections. Before each test a
 * JDK HttpServer on the loopback address echoes every request back as one line: method, path, the
 * X-Client header and the body. It answers 404 for paths starting with /missing and 200 otherwise,
 * and it is stopped after each test. The HTTP tests check the status, the headers and the echoed
 * line for GET and POST, and that mode 1 gives no output stream. The file test writes a file, then
 * reopens it in mode 4 to check its length and first bytes and that it cannot be written.
 */
package app.bluetooth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.storage.FileHandle;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so tests never clash on a fixed one; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole request body is read before the reply is built, so a POST body appears at
            // the end of the echo.
            exchange.getRequestBody().transferTo(body);
            // String concatenation turns a missing X-Client header into "null", and an empty body
            // leaves a trailing space. A GET of /tiles/1 with X-Client nav echoes "GET /tiles/1
            // nav ".
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("X-Client") + " " + body.toString(StandardCharsets.UTF_8.name());
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Server", "test");
            // The declared length equals the reply's byte count, so the client reads exactly the
            // echo.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The base URL uses the port actually bound, which is only known after the server is
        // created.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Reads the response as UTF-8 text; try-with-resources closes the stream even when reading
     * fails.
     */
    private static String read(HttpConnection connection) throws IOException {
        try (InputStream in = connection.openInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void getSendsRequestPropertiesAndReadsHeadersAndBody() throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(base + "/tiles/1");
        // The header is set before getResponseCode, and the "nav" in the echo proves it reached
        // the server.
        connection.setRequestProperty("X-Client", "nav");
        assertEquals(200, connection.getResponseCode());
        assertEquals("test", connection.getHeaderField("X-Server"));
        assertEquals("GET /tiles/1 nav ", read(connection));
        connection.close();
    }

    @Test
    public void postWritesTheBodyAndAnErrorStatusStillHasItsBody() throws IOException {
        // Mode 3 is the one that lets this connection open an output stream for the POST body.
        HttpConnection connection = (HttpConnection) Connector.open(base + "/missing", 3);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.openOutputStream()) {
            out.write("a=1".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(404, connection.getResponseCode());
        // Even with a 404 status the body is readable; "null" is there because no X-Client header
        // was set.
        assertEquals("POST /missing null a=1", read(connection));
    }

    @Test
    public void readOnlyConnectionRefusesABody() throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(base + "/", 1);
        try {
            connection.openOutputStream();
            fail("a read-only connection gave an output stream");
        } catch (IOException expected) {
            // mode 1 is read only
        }
    }

    @Test
    public void fileUrlIsWrittenAndReadBackAlsoInRandomAccessMode() throws IOException {
        String url = "file://" + new File(folder.getRoot(), "route.txt").getPath();
        // Opening without a mode gives a handle that can be written.
        FileHandle file = (FileHandle) Connector.open(url);
        try (OutputStream out = file.openOutputStream()) {
            out.write("N48 E11".getBytes(StandardCharsets.UTF_8));
        }
        // The writing handle is closed before the same file is reopened in random-access mode.
        file.close();

        FileHandle randomAccess = (FileHandle) Connector.open(url, 4);
        // "N48 E11" is 7 bytes in UTF-8, so the length shows the write was complete.
        assertEquals(7, randomAccess.getLength());
        try (InputStream in = randomAccess.openInputStream()) {
            byte[] head = new byte[3];
            assertEquals(3, in.read(head));
            assertEquals("N48", new String(head, StandardCharsets.UTF_8));
        }
        try {
            randomAccess.openOutputStream();
            fail("a random-access file handle gave an output stream");
        } catch (IOException expected) {
            // random access is read only
        }
    }
}
