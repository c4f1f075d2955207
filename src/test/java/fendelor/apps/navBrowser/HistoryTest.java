/*
 * The tests fill the history from three sources: the position before the first GPS fix, GPX files
 * opened by intent steps, and a place chosen in the coordinate search. They then read the
 * "Verlauf" list from the text that `start.describe()` gives. `assertInOrder` checks the rows in
 * sequence in that text, and `write` makes a small two-point GPX file under the app's tracks
 * folder.
 */
package fendelor.apps.navBrowser;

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
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The position before the first GPS fix, two tracks opened and a place chosen in the search are
     * listed in SUCHE, "Verlauf", newest first, in the same order after a restart; choosing the
     * older track opens it again.
     */
    @Test
    public void theHistoryKeepsItsOrderAcrossARestartAndOpensAnEntry() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        // The GPS fix comes first, so its entry is the oldest and is expected last in the list.
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.5,600");
        // Each file gets its own first latitude; `write` returns the path that the intent step
        // opens.
        start.step("intent " + write("walk.gpx", "47.2692")).step("intent " + write("tour.gpx", "47.3692"));
        start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("type Ortssuche=47:16:09 11:24:14");
        start.step("choose 47:16:09,11:24:14").step("key back");
        start.step("tap 20,760").step("choose SUCHE").step("choose Verlauf");
        assertInOrder(start.describe());

        // The same order must come back from what was kept over the restart.
        start.restart();
        start.step("tap 20,760").step("choose SUCHE").step("choose Verlauf");
        assertInOrder(start.describe());
        // walk.gpx is the older of the two tracks, opened first at the start.
        start.step("choose walk.gpx");
        assertTrue(start.describe(), NavBrowser.instance.getFirstTrack().getPath().endsWith("tracks/walk.gpx"));
    }

    /** Back or an entry chosen in the history closes its list over the map, and the main menu opens again. */
    @Test
    public void backOrAnEntryLeavesTheHistory() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("intent " + write("walk.gpx", "47.2692"));
        start.step("tap 20,760").step("choose SUCHE").step("choose Verlauf").step("key back");
        // With one entry in the history, an open list would read "list of 1:", so its absence
        // means the list has closed.
        assertTrue(start.describe(), !start.describe().contains("list of 1:"));
        start.step("tap 20,760").step("choose SUCHE").step("choose Verlauf").step("choose walk.gpx");
        start.step("tap 20,760").step("choose TRACK");
        assertTrue(start.describe(), start.describe().contains("Track aufzeichnen") && !start.describe().contains("list of 1:"));
    }

    /**
     * Each row is searched from the end of the row before. `indexOf` gives -1 for a missing row,
     * which fails `next >= at`. For example, "list of 4:\n" found at 10 sets `at` to 21, so the
     * next row must start at 21 or later.
     */
    private static void assertInOrder(String screen) {
        String[] rows = { "list of 4:\n", "47:16:09,11:24:14\n", "tour.gpx\n", "walk.gpx\n", "Letzte Position (vor GPS)\n" };
        int at = 0;
        for (String row : rows) {
            int next = screen.indexOf(row, at);
            assertTrue(row + " in order in " + screen, next >= at);
            at = next + row.length();
        }
    }

    /**
     * The GPX is written in UTF-8 as one track segment with two points. The returned path is what
     * the intent step takes.
     */
    private static String write(String name, String lat) throws Exception {
        File file = new File(Uri.parse(NavBrowser.instance.getDirectory("app")).getPath(), "tracks/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"" + lat
                + "\" lon=\"11.4041\"/><trkpt lat=\"47.2712\" lon=\"11.4085\"/></trkseg></trk></gpx>")
                .getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
