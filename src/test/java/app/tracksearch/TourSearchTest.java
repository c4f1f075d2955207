package app.tracksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

import app.core2.AppRoot;
import app.track3.Track;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartTest;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourSearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The search options' Tourensuche, searched with its preset criteria (hiking), lists the
     * stand-in's hiking tours near the map centre with their values; a tour chosen from the list is
     * downloaded and opened as the track.
     */
    @Test
    public void aTourFoundOnlineIsListedAndOpensAsTheTrack() throws Exception {
        File server = new File(folder.getRoot(), "server");
        write(server, "tours.csv", "alm1;1;1;90;no;Almrunde Probe\nbike1;2;2;120;no;Radrunde Probe\n");
        write(server, "tours/alm1.txt", "47.50,11.50,900\n47.51,11.51,1100\n47.52,11.52,1300\n");
        write(server, "tours/bike1.txt", "47.50,11.52,900\n47.51,11.53,1000\n");
        System.setProperty("server", server.getPath());
        Start start;
        try {
            start = StartTest.startOnTheMap(folder.getRoot());
        } finally {
            System.clearProperty("server");
        }
        try {
            start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 324,18").step("choose Tourensuche");
            start.step("choose Wiederholen").step("wait 2");
            String screen = start.describe();
            assertTrue(screen, screen.contains("Almrunde Probe") && screen.contains("Schwierigkeit:1 Dauer(h):1.30"));
            assertTrue(screen, !screen.contains("Radrunde Probe"));

            start.step("choose Almrunde Probe").step("wait 2");
            assertTrue(start.describe(), NavBrowser.instance.getFirstTrack().getName().contains("Almrunde"));
            assertEquals(3, NavBrowser.instance.getFirstTrack().getPointCount());
        } finally {
            start.stopServer();
        }
    }

    /**
     * A tour of 300 points, some 7 KB, from a server that sends it without its length (chunked):
     * chosen from the Tourensuche's list, it opens as the track with all its points.
     */
    @Test
    public void aLongTourSentWithoutItsLengthOpensWhole() throws Exception {
        File server = new File(folder.getRoot(), "server");
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < 300; i++)
            points.append(String.format(java.util.Locale.ROOT, "%.4f,%.4f,%d\n", 47.5 + i * 0.0001, 11.5 + i * 0.0001, 900 + i));
        write(server, "tours.csv", "alm1;1;1;90;no;Almrunde Probe\n");
        write(server, "tours/alm1.txt", points.toString());
        System.setProperty("server", server.getPath());
        Start start;
        try {
            start = StartTest.startOnTheMap(folder.getRoot());
        } finally {
            System.clearProperty("server");
        }
        String standIn = AppRoot.getInstance().getProperty("baseUrl");
        HttpServer chunked = chunkedInFrontOf(standIn);
        try {
            AppRoot.getInstance().setProperty("baseUrl", "http://127.0.0.1:" + chunked.getAddress().getPort());
            start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 324,18").step("choose Tourensuche");
            start.step("choose Wiederholen").step("wait 2").step("choose Almrunde Probe").step("wait 2");
            Track track = NavBrowser.instance.getFirstTrack();
            assertTrue(start.describe(), track != null && track.getName().contains("Almrunde"));
            assertEquals(300, track.getPointCount());
        } finally {
            chunked.stop(0);
            start.stopServer();
        }
    }

    /**
     * A server in front of the stand-in that passes each request on and sends the answer back
     * chunked, without Content-Length, with the stand-in's address in it turned into its own.
     */
    private static HttpServer chunkedInFrontOf(String standIn) throws Exception {
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String own = "http://127.0.0.1:" + front.getAddress().getPort();
        front.createContext("/", exchange -> {
            HttpURLConnection back = (HttpURLConnection) new URL(standIn + exchange.getRequestURI()).openConnection();
            back.setRequestMethod(exchange.getRequestMethod());
            exchange.getRequestHeaders().forEach((name, values) -> back.setRequestProperty(name, values.get(0)));
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (request.length > 0) {
                back.setDoOutput(true);
                back.getOutputStream().write(request);
            }
            int status = back.getResponseCode();
            InputStream in = status < 400 ? back.getInputStream() : back.getErrorStream();
            byte[] answer = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).replace(standIn, own)
                    .getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // started from a daemon thread, so its threads are daemons, as the stand-in's, which the runner does not wait for
        Thread starter = new Thread(front::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return front;
    }

    /**
     * A tour in the tours folder, named with its values and starting point, is listed when the
     * stand-in has none.
     */
    @Test
    public void aTourInTheToursFolderIsListed() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        write(folder.getRoot(), "navbr/touren/Rundweg_1_1_1_500_2_30_473000113000.pk", "");
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 324,18").step("choose Tourensuche");
        start.step("choose Wiederholen").step("wait 2");
        assertTrue(start.describe(), start.describe().matches("(?s).*Suchergebnis\\s+list of 1:\\s+Rundweg\\s.*"));
    }

    private static void write(File root, String name, String text) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
