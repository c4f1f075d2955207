/*
 * Builds a two-point GPX walk in a temporary folder, starts the app on the map, opens the walk and
 * drives the track editor through Start steps. After each step it checks the open track's point
 * count and latitudes: plain taps, routed taps, an undo, then a save. track() always reads
 * NavBrowser.instance's first track, so after "Speichern" the checks follow the saved file that
 * was opened in its place. The steps build on each other, so their order matters: each expected
 * count assumes the points left by the step before.
 */
package app.track4;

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

import app.geo2.Coordinate;
import app.track3.Track;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartTest;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackEditTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two points, so the first tap in the editor makes three, and index 2 is the appended map
     * centre.
     */
    private static final String WALK = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>walk</name><trkseg>"
            + "<trkpt lat=\"47.2692\" lon=\"11.4041\"><ele>600</ele></trkpt><trkpt lat=\"47.2712\" lon=\"11.4085\"><ele>610</ele></trkpt>"
            + "</trkseg></trk></gpx>";

    /**
     * TRACK, "Track zeichnen/editieren" with walk.gpx open shows the edit screen over the map; a tap
     * appends the map centre (moved there by a drag) to the track; with "Mit Routing" the next one
     * is reached by the route the routing stand-in computes (the first and last point in 4 steps),
     * "<" undoes it; "Speichern" writes tracks/NAME#...trk with all points and opens it.
     */
    @Test
    public void pointsSetOnTheMapAreAppendedRoutedAndSaved() throws Exception {
        // The walk is written before the app starts, so "Track öffnen" can offer walk.gpx.
        write("navbr/tracks/walk.gpx", WALK);
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("choose walk.gpx");
        start.step("tap 20,760").step("choose TRACK").step("choose Track zeichnen/editieren");
        assertTrue(start.describe(), start.describe().contains("[ ] Mit Routing"));

        // The drag moves the map, so the centre is read after the tap and compared with the point
        // just appended.
        start.step("drag 180,400,100,300").step("tap 180,400");
        Coordinate third = NavBrowser.instance.getTrackView().getLocation();
        assertPoints(start, 3);
        assertEquals(third.getLatitude(), track().getPoint(2).getLatitude(), 1e-6);

        // Each tap below is taken at the same screen spot; only the dragged map centre decides
        // which point is added.
        start.step("choose Mit Routing").step("choose Ok").step("drag 180,400,100,300").step("tap 180,400");
        Coordinate end = NavBrowser.instance.getTrackView().getLocation();
        assertPoints(start, 8);
        // The five routed points run from the third point (i=0, index 3) to the new centre (i=4,
        // index 7), each a quarter of the latitude step further; i=2 is halfway.
        for (int i = 0; i <= 4; i++)
            assertEquals(third.getLatitude() + (end.getLatitude() - third.getLatitude()) * i / 4,
                    track().getPoint(3 + i).getLatitude(), 1e-4);

        // "<" takes back the whole routed leg of five points at once, leaving three; the next tap,
        // with the centre unmoved, routes the same leg again.
        start.step("choose <");
        assertPoints(start, 3);
        start.step("tap 180,400");
        assertPoints(start, 8);

        start.step("type Track-Name eingeben=Runde").step("choose Speichern").step("wait 1");
        String path = track().getPath();
        assertTrue(start.describe(), path.contains("/tracks/Runde"));
        String text = new String(Files.readAllBytes(new File(path.replace("file://", "")).toPath()), StandardCharsets.UTF_8);
        // The saved file lists one line per point after "--start--", so all eight points give
        // eight lines.
        assertEquals(text, 8, text.split("--start--")[1].trim().split("\n").length);
    }

    private static Track track() {
        return NavBrowser.instance.getFirstTrack();
    }

    private static void assertPoints(Start start, int count) {
        assertEquals(start.describe(), count, track().getPointCount());
    }

    /**
     * The parent folders are made first, so a path such as navbr/tracks/walk.gpx can be written
     * into an empty temporary folder.
     */
    private String write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
