/*
 * Drives the program's FTP server from a raw client socket. After seeding a tracks folder and
 * picking a free port, the test opens the server from the WP menu and logs in. Over fresh passive
 * data connections it lists, downloads and uploads a track, checks that a path climbing above the
 * folder is refused, and checks that leaving the screen closes the port. The helpers command,
 * reply and passive share the fields in and out, so they only work once the test has opened the
 * control socket.
 */
package ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.core2.AppRoot;
import fendelor.apps.common.AppContext;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FtpServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both streams are set from the control socket inside the test and stay null before that.
     */
    private BufferedReader in;
    private Writer out;

    /**
     * WP > "PC Verbindung über FTP" starts the server on the port of the setting ftpPort and shows
     * its address; an FTP client on 127.0.0.1 lists the tracks folder, fetches a track, stores a
     * new one there and is refused a file outside the served folder; Zurück stops the server.
     */
    @Test
    public void aPcListsFetchesAndStoresTracksOverFtp() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        File tracks = new File(folder.getRoot(), "navbr/tracks");
        tracks.mkdirs();
        Files.write(new File(tracks, "Alm.trk").toPath(), "Alm track\n47.5 11.5\n".getBytes(StandardCharsets.UTF_8));
        Start.push(new File(folder.getRoot(), "navbr"));
        int port;
        // Binding port 0 lets the system pick an unused port; the socket is closed at once so the
        // server can bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Both settings are put before the menu item is chosen; the describe check then confirms
        // that the shown address carries this port.
        AppRoot.getInstance().setProperty("ftpPort", String.valueOf(port));
        AppRoot.getInstance().setProperty("ftpAddress", "127.0.0.1");

        start.step("tap 20,760").step("choose WP").step("choose PC Verbindung über FTP");
        assertTrue(start.describe(), start.describe().contains(":" + port));

        try (Socket control = connect(port)) {
            in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
            // The server speaks first, so its 220 greeting is read without sending anything.
            assertTrue(reply().startsWith("220"));
            // 331 asks for the password and 230 means logged in; CWD is expected to answer 200
            // here.
            assertTrue(command("USER pc").startsWith("331"));
            assertTrue(command("PASS pc").startsWith("230"));
            assertTrue(command("CWD tracks").startsWith("200"));

            // PASV is sent and its data socket connected before NLST, because the port is only
            // named in the 227 reply; every transfer below opens a new passive connection.
            Socket data = passive();
            assertTrue(command("NLST").startsWith("150"));
            // The listing is read to end of stream, so the server has to close the data socket
            // before the 226 reply is read.
            String listing = new String(readAll(data), StandardCharsets.UTF_8);
            assertTrue(reply().startsWith("226"));
            assertTrue(listing, listing.contains("Alm.trk"));

            data = passive();
            assertTrue(command("RETR Alm.trk").startsWith("150"));
            assertEquals("Alm track\n47.5 11.5\n", new String(readAll(data), StandardCharsets.UTF_8));
            assertTrue(reply().startsWith("226"));

            data = passive();
            assertTrue(command("STOR Tal.trk").startsWith("150"));
            // Closing the upload stream closes the data socket, which marks the end of the file;
            // the 226 reply is read only after that.
            try (OutputStream upload = data.getOutputStream()) {
                upload.write("Tal track\n47.6 11.6\n".getBytes(StandardCharsets.UTF_8));
            }
            assertTrue(reply().startsWith("226"));
            // The upload is looked for in the program's own tracks directory, with the file scheme
            // stripped, not in the temporary folder.
            File stored = new File(app.io.FileJob.stripFileScheme(AppContext.getApplication().getDirectory("tracks")), "Tal.trk");
            assertEquals("Tal track\n47.6 11.6\n", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

            // above the program's folder nothing is served
            assertTrue(command("RETR /../../etc/hostname").startsWith("550"));
            command("QUIT");
        }
        // Zurück stops the server
        start.step("choose Zurück");
        // A successful connect fails the test, while a ConnectException shows that nothing listens
        // on the port any more.
        try (Socket refused = new Socket("127.0.0.1", port)) {
            fail("the server still answers after Zurück");
        } catch (java.net.ConnectException expected) {
            // the port is closed
        }
    }

    private static Socket connect(int port) throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        // A 10 s read timeout makes a silent server throw SocketTimeoutException instead of
        // hanging the test.
        socket.setSoTimeout(10000);
        return socket;
    }

    /** PASV: the server names the data port on the announced address 127.0.0.1. */
    private Socket passive() throws Exception {
        String reply = command("PASV");
        assertTrue(reply, reply.startsWith("227"));
        // The 227 reply holds six comma-separated numbers in parentheses; the first four are the
        // address octets.
        String[] parts = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
        assertEquals(reply, "127.0.0.1", parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3]);
        // The port is the fifth number times 256 plus the sixth, e.g. (127,0,0,1,195,80) gives
        // 195*256+80 = 50000.
        return connect(Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim()));
    }

    private String command(String line) throws Exception {
        // FTP commands end with CRLF, and the writer buffers, so it is flushed before the reply is
        // awaited.
        out.write(line + "\r\n");
        out.flush();
        return reply();
    }

    private String reply() throws Exception {
        String line = in.readLine();
        // a multi-line reply ends with the line that starts with the code and a blank
        while (line.length() > 3 && line.charAt(3) == '-') {
            String code = line.substring(0, 3);
            String next;
            do {
                next = in.readLine();
            } while (!next.startsWith(code + " "));
            line = next;
        }
        return line;
    }

    private static byte[] readAll(Socket data) throws Exception {
        try (InputStream stream = data.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // transferTo reads until the server closes the data connection, and try-with-resources
            // closes the socket's stream afterwards.
            stream.transferTo(bytes);
            return bytes.toByteArray();
        }
    }
}
