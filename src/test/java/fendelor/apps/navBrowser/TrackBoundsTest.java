/*
 * Draws, edits or records a track through the menus, then reads the saved track file back as lines
 * and compares the two header lines with the extremes of the point lines after "--start--".
 */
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

import app.map4.MapView;
import testing.MidpTestRunner;
import testing.Start;

/** The bounds in a track file's header (its 2nd and 3rd lines) hold the track's points. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackBoundsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A new track drawn and saved, then edited with a point more and saved again. */
    @Test
    public void aDrawnAndAnEditedTrackHaveTheirPointsInTheirBounds() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose TRACK").step("choose Track zeichnen/editieren").step("tap 180,400");
        start.step("drag 180,400,100,300").step("tap 180,400");
        start.step("type Track-Name eingeben=Neu").step("choose Speichern").step("wait 1");
        assertBounds(lines());

        start.step("tap 20,760").step("choose TRACK").step("choose Track zeichnen/editieren");
        start.step("drag 180,400,300,400").step("tap 180,400").step("choose Speichern").step("wait 1");
        List<String> lines = lines();
        // The lines after the "--start--" marker are the points: the two drawn ones plus the one
        // added by the edit make 3.
        assertEquals(lines.toString(), 3, lines.size() - lines.indexOf("--start--") - 1);
        assertBounds(lines);
    }

    /** A recording with a fix 100 km off between two others: the dropped spike is not in its bounds. */
    @Test
    public void aRecordedSpikeIsNotInTheBounds() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.5,600");
        start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen");
        start.step("type Track-Name eingeben=Runde").step("choose Start");
        start.step("gps 47.5002,11.5002,610").step("wait 1").step("gps 48.5,11.5,610").step("wait 1")
                .step("gps 47.5004,11.5004,620").step("choose Stop");
        List<String> lines = lines();
        // Joining all lines and searching for 48.5, a degree or about 111 km north of the other
        // fixes, checks points and header together, so the spike is neither kept nor counted in
        // the bounds.
        assertTrue(lines.toString(), !String.join(" ", lines).contains("48.5"));
        assertBounds(lines);
    }

    private static List<String> lines() throws Exception {
        // When the map view's track has no path, the last track of getTrack() is read instead.
        String path = ((MapView) NavBrowser.instance.getTrackView()).getTrack().getPath();
        if (path == null)
            path = NavBrowser.instance.getTrack().getLastTrack().getPath();
        return Files.readAllLines(new File(path.replace("file://", "")).toPath(), StandardCharsets.ISO_8859_1);
    }

    /** The header's (north,west) (south,east) corners are those of the points. */
    private static void assertBounds(List<String> lines) {
        // Each extreme starts at the opposite end of its range so the first point sets all four;
        // points (47.5,11.5) and (47.4,11.6) give (47.5,11.5) and (47.4,11.6).
        double n = -90, w = 180, s = 90, e = -180;
        for (String line : lines.subList(lines.indexOf("--start--") + 1, lines.size())) {
            // A point line starts with "(" and holds latitude then longitude before any further
            // values; only those first two are read.
            String[] v = line.substring(1, line.indexOf(')')).split(",");
            n = Math.max(n, Double.parseDouble(v[0]));
            s = Math.min(s, Double.parseDouble(v[0]));
            w = Math.min(w, Double.parseDouble(v[1]));
            e = Math.max(e, Double.parseDouble(v[1]));
        }
        // The header is compared as text, so its numbers must print as Double.toString does, e.g.
        // 47.5, not 47.50.
        assertEquals(lines.toString(), "(" + n + "," + w + ")", lines.get(1).trim());
        assertEquals(lines.toString(), "(" + s + "," + e + ")", lines.get(2).trim());
    }
}
