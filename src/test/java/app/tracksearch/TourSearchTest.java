package app.tracksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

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
