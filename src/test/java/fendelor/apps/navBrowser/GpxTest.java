/*
 * Each test writes a .trk or .gpx file into the program's tracks folder and drives the screen
 * through `Start` steps. The steps export the file as GPX from the track chooser or open it there,
 * and some tests then open the written file by an intent step. The checks read the track that
 * `NavBrowser.instance` holds, or the text `start.describe()` gives. The helper `write` asks
 * `NavBrowser.instance` for its directory, so every test calls `StartTest.startOnTheMap` before
 * it.
 */
package fendelor.apps.navBrowser;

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

import android.net.Uri;
import app.track3.Track;
import app.track3.TrackPoint;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpxTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * In the track chooser (TRACK, "Track öffnen"), a .trk file's "Track Operationen", "Als GPX
     * Datei speichern" writes NAME.gpx beside it; opened, it has the same track name, points
     * (with their times and the second segment) and the named point.
     */
    @Test
    public void aTrackSavedAsGpxReadsBackWithItsPointsNamesAndTimes() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        // Two plain points come before "--start--", then four timed points. The assertions below
        // expect the one carrying ";;Brunnen;1" back as the waypoint, not as a track point, so
        // only three points remain. The last one, marked "#CMDNewSegment", is expected to start a
        // segment.
        File tracks = write("Runde.trk", "[track]\n(47.2692,11.4041)\n(47.2730,11.4100)\n--start--\n"
                + "(47.2692,11.4041,580.0,1714550400)\n(47.2700,11.4050,590.0,1714550700);;Brunnen;1\n"
                + "(47.2712,11.4085,600.0,1714551000)\n(47.2730,11.4100,620.0,1714552200);#CMDNewSegment\n");
        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("tap 318,181");
        // The wait comes between the export and the intent that opens its result, so the file is
        // there to be read.
        start.step("choose Track Operationen").step("choose Als GPX Datei speichern").step("wait 2");
        // NAME.gpx is expected beside the .trk, so the path is built from the folder that `write`
        // returned.
        start.step("intent " + new File(tracks, "Runde.gpx").getPath());

        Track gpx = NavBrowser.instance.getFirstTrack();
        assertTrue(gpx.getPath(), gpx.getPath().endsWith("tracks/Runde.gpx"));
        assertEquals("Runde", gpx.getDisplayName());
        // Each row is latitude, longitude and time. The times are stored as doubles and cast to
        // long for the check; whole numbers this small are exact in a double, so the cast loses
        // nothing.
        double[][] points = { { 47.2692, 11.4041, 1714550400 }, { 47.2712, 11.4085, 1714551000 }, { 47.2730, 11.4100, 1714552200 } };
        assertEquals(points.length, gpx.model.points.size());
        for (int i = 0; i < points.length; i++) {
            TrackPoint p = gpx.model.points.elementAt(i);
            // `p.toText(1)` is the failure message, so a mismatch shows the point as text. The
            // tolerance is 1e-5 degrees.
            assertEquals(p.toText(1), points[i][0], p.getLatitude(), 1e-5);
            assertEquals(p.toText(1), points[i][1], p.getLongitude(), 1e-5);
            assertEquals(p.toText(1), (long) points[i][2], p.time);
            // Only the third point read back (i == 2) may start a segment; the first two must not.
            assertEquals(p.toText(1), i == 2, p.isSegmentStart());
        }
        assertEquals(1, gpx.model.waypoints.size());
        assertEquals("Brunnen", gpx.model.waypoints.elementAt(0).getLabel());
        // The waypoint keeps the time of the point it came from, the second timed line of the
        // .trk.
        assertEquals(1714550700, gpx.model.waypoints.elementAt(0).time);
    }

    /** A waypoint label with '&' and '<' is written as XML text and reads back as it was. */
    @Test
    public void aLabelWithXmlCharactersReadsBackFromTheGpxFile() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        File tracks = write("Runde.trk", "[track]\n(47.2692,11.4041)\n(47.2700,11.4050)\n--start--\n"
                + "(47.2692,11.4041,580.0,1714550400)\n(47.2700,11.4050,590.0,1714550700);;Brunnen & <Trog>;1\n");
        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("tap 318,181");
        start.step("choose Track Operationen").step("choose Als GPX Datei speichern").step("wait 2");
        start.step("intent " + new File(tracks, "Runde.gpx").getPath());

        Track gpx = NavBrowser.instance.getFirstTrack();
        assertTrue(gpx.getPath(), gpx.getPath().endsWith("tracks/Runde.gpx"));
        assertEquals("Brunnen & <Trog>", gpx.model.waypoints.elementAt(0).getLabel());
    }

    /** A .gpx file that is no well-formed XML, chosen in the track chooser, shows error 0094. */
    @Test
    public void aBrokenGpxFileShowsTheOpenTrackError() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        // The `trkpt` element is never closed, and `</trkseg>` ends the text while `trk` is still
        // open, so the XML is not well-formed.
        write("Kaputt.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"47.2692\" lon=\"11.4041\"></trkseg></gpx>");
        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("choose Kaputt.gpx");
        assertTrue(start.describe(), start.describe().contains("0094 Open track failed!"));
        // After the error no track is loaded.
        assertEquals(null, NavBrowser.instance.getFirstTrack());
    }

    /** After "Als GPX Datei speichern" in the chooser the map shows again and the main menu opens. */
    @Test
    public void theChooserClosesAfterAFileOperation() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        write("Runde.trk", "[track]\n(47.2692,11.4041)\n(47.2700,11.4050)\n--start--\n(47.2692,11.4041,580.0,1714550400)\n(47.2700,11.4050,590.0,1714550700)\n");
        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("tap 318,181");
        start.step("choose Track Operationen").step("choose Als GPX Datei speichern").step("wait 2");
        // `describe()` opens with the class of the shown screen, so this checks that the map, and
        // not the chooser, is in front.
        assertTrue(start.describe(), start.describe().startsWith("screen: app.ui3.LayerCanvas"));
        start.step("tap 20,760").step("choose TRACK");
    }

    /** A folder in the place of NAME.gpx makes "Als GPX Datei speichern" fail: error 0177 shows. */
    @Test
    public void aFailedGpxExportShowsTheError() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        File tracks = write("Runde.trk", "[track]\n(47.2692,11.4041)\n(47.2700,11.4050)\n--start--\n"
                + "(47.2692,11.4041,580.0,1714550400)\n(47.2700,11.4050,590.0,1714550700)\n");
        // The folder `Runde.gpx` with a child `alt` in it takes the path the export would write,
        // so the export cannot write its file there.
        new File(tracks, "Runde.gpx/alt").mkdirs();
        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("tap 318,181");
        start.step("choose Track Operationen").step("choose Als GPX Datei speichern").step("wait 2");
        assertTrue(start.describe(), start.describe().contains("0177 Operation fehlgeschlagen!"));
    }

    /**
     * The app directory comes as a URI string and is turned into a file path before "tracks" is
     * added. ISO-8859-1 writes each character as one byte. The tracks folder is returned so
     * callers can name files beside the one written.
     */
    private static File write(String name, String text) throws Exception {
        File tracks = new File(Uri.parse(NavBrowser.instance.getDirectory("app")).getPath(), "tracks");
        tracks.mkdirs();
        Files.write(new File(tracks, name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return tracks;
    }
}
