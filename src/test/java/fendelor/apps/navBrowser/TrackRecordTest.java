package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.net.Uri;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackRecordTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TRACK, "Track aufzeichnen" shows the record screen over the map; Start records the fixes
     * into a track named in its field, Pause (longer than 3 s) and Fortsetzen start a new
     * segment, and Stop saves it as tracks/NAME.trk with every fix recorded while running.
     */
    @Test
    public void aRecordingPausedOnceIsSavedWithTheFixesInTwoSegments() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.5,600");
        start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen");
        start.step("type Track-Name eingeben=Runde").step("choose Start");
        start.step("gps 47.5002,11.5002,610").step("gps 47.5004,11.5004,620").step("choose Pause");
        assertTrue(start.describe(), start.describe().contains("button Fortsetzen"));
        start.step("gps 47.5006,11.5006,630");
        Thread.sleep(3500);
        start.step("choose Fortsetzen").step("gps 47.5008,11.5008,640").step("gps 47.5010,11.5010,650");
        start.step("choose Stop");
        assertTrue(start.describe(), start.describe().contains("Track gespeichert als \"Runde.trk\""));

        File trk = new File(Uri.parse(NavBrowser.instance.getDirectory("app")).getPath(), "tracks/Runde.trk");
        List<String> lines = Files.readAllLines(trk.toPath(), StandardCharsets.ISO_8859_1);
        List<String> points = lines.subList(lines.indexOf("--start--") + 1, lines.size());
        assertEquals(lines.toString(), 4, points.size());
        double[] lats = { 47.5002, 47.5004, 47.5008, 47.5010 };
        for (int i = 0; i < 4; i++)
            assertEquals(points.toString(), lats[i], Double.parseDouble(points.get(i).substring(1, points.get(i).indexOf(','))), 1e-5);
        assertTrue(points.toString(), points.get(2).endsWith(";#CMDNewSegment"));
        assertTrue(points.toString(), !points.get(1).contains("#CMD") && !points.get(3).contains("#CMD"));
    }

    /** The record screen takes the upper half of the map; the menu button, laid out for the smaller map, still opens the menu. */
    @Test
    public void theMenuOpensWhileTheRecordScreenIsOpen() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen");
        start.step("tap 20,760").step("choose Einstellungen");
        assertTrue(start.describe(), start.describe().contains("Track aufzeichnen"));
    }

    /** A recording goes on after the program is ended and started again, into the same track. */
    @Test
    public void aRecordingGoesOnAfterARestart() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.5,600");
        start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen");
        start.step("type Track-Name eingeben=Runde").step("choose Start");
        start.step("gps 47.5002,11.5002,610").step("gps 47.5004,11.5004,620").step("restart").step("wait 2");
        start.step("gps 47.5008,11.5008,640").step("gps 47.5010,11.5010,650").step("wait 2");
        assertTrue(start.describe(), start.describe().contains("recording: ") && start.describe().contains("tracks/Runde.trk"));
        app.track3.Track rec = NavBrowser.instance.getTrack().getLastTrack();
        StringBuilder lats = new StringBuilder();
        for (int i = 0; i < rec.getPointCount(); i++)
            lats.append(rec.getPoint(i).getLatitude()).append(' ');
        assertTrue(lats.toString(), lats.toString().matches("47\\.5001\\d* 47\\.5004\\d* 47\\.5008\\d* 47\\.5009\\d* .*"));
    }

    /** "autom." beside the name offers the nearest place the geocoder finds; the one chosen is the name. */
    @Test
    public void theNameSuggestionOffersTheNearestPlace() throws Exception {
        Start start = app.poi4.PoiLayerTest.startOnlineOnTheMap(folder.getRoot(), "");
        try {
            Files.write(new File(folder.getRoot(), "server/places.csv").toPath(),
                    "Innsbruck;AT;47.26;11.39\nSchwaz;AT;47.35;11.71\n".getBytes(StandardCharsets.UTF_8));
            start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.35,11.7,600");
            start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen").step("choose autom.").step("wait 3");
            start.step("choose Schwaz");
            assertTrue(start.describe(), start.describe().contains("field \"Track-Name eingeben\" = Schwaz"));
        } finally {
            start.stopServer();
        }
    }
}
