package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.bluetooth2.HttpConnection;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpConnectionFactoryTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("X-Client") + " " + body.toString(StandardCharsets.UTF_8.name());
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Server", "test");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String read(HttpConnection connection) throws IOException {
        try (InputStream in = connection.openInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void getSendsRequestPropertiesAndReadsHeadersAndBody() throws IOException {
        HttpConnection connection = (HttpConnection) new HttpConnectionFactory().open(base + "/tiles/1", 1, true);
        connection.setRequestProperty("X-Client", "nav");
        assertEquals(200, connection.getResponseCode());
        assertEquals("test", connection.getHeaderField("X-Server"));
        assertEquals("GET /tiles/1 nav ", read(connection));
        connection.close();
    }

    @Test
    public void postWritesTheBodyAndAnErrorStatusStillHasItsBody() throws IOException {
        HttpConnection connection = (HttpConnection) new HttpConnectionFactory().open(base + "/missing", 3, true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.openOutputStream()) {
            out.write("a=1".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(404, connection.getResponseCode());
        assertEquals("POST /missing null a=1", read(connection));
    }

    @Test
    public void readOnlyConnectionRefusesABody() throws IOException {
        HttpConnection connection = (HttpConnection) new HttpConnectionFactory().open(base + "/", 1, true);
        try {
            connection.openOutputStream();
            fail("a read-only connection gave an output stream");
        } catch (IOException expected) {
            // mode 1 is read only
        }
    }
}
