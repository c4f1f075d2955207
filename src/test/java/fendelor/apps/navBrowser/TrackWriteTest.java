/*
 * Checks that rewriting a stored track keeps its point count. A three-point tour.trk is written
 * into a temporary folder, and the program is started on the map with that folder. The track is
 * then opened and its activity changed twice through the track options. Finally the file's point
 * section is read back and its lines counted.
 */
package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackWriteTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A track operation that writes tour.trk back ("Aktivität ändern" from its row options) keeps
     * its 3 points: the reread for the write added a copy of the last point each time.
     */
    @Test
    public void writingATrackBackKeepsItsPoints() throws Exception {
        // The file sits under navbr/tracks of the temporary root, which is the folder handed to
        // startOnTheMap next; mkdirs creates the missing folders before the write.
        File file = new File(folder.getRoot(), "navbr/tracks/tour.trk");
        file.getParentFile().mkdirs();
        // Each point after the --start-- marker is one CRLF-terminated line, and ISO-8859-1 is
        // also the charset trackFile reads it back with.
        Files.write(file.toPath(), ("[track]\r\n(47.2692,11.4041)\r\n(47.275,11.412)\r\nactivityType=0\r\n--start--\r\n"
                + "(47.2692,11.4041,600.0,0)\r\n(47.2712,11.4085,610.0,0)\r\n(47.275,11.412,640.0,0)\r\n").getBytes(StandardCharsets.ISO_8859_1));
        Start start = StartTest.startOnTheMap(folder.getRoot());
        // Two rounds of open, change and leave: a copy of the last point on each write would leave
        // 4 or 5 point lines instead of 3.
        for (int i = 0; i < 2; i++) {
            start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("tap 318,181");
            start.step("choose Track Operationen").step("choose Aktivität ändern").step("choose Ok").step("wait 1").step("key back");
        }
        // Splitting on the marker, trimming the second part and splitting at CRLF gives one entry
        // per point line, so the three written points give 3; Start.files() is the failure
        // message.
        assertEquals(Start.files(), 3, trackFile().split("--start--")[1].trim().split("\r\n").length);
    }

    private static String trackFile() throws Exception {
        // The tracks folder is taken from the program's app directory, and files are matched by
        // the name prefix tour rather than the full name.
        File dir = new File(Uri.parse(NavBrowser.instance.getDirectory("app")).getPath(), "tracks");
        for (File file : dir.listFiles())
            if (file.getName().startsWith("tour"))
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // No file starting with tour fails the test, with Start.files() as the message.
        throw new AssertionError(Start.files());
    }
}
