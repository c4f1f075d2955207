package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.track3.Track;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackOperationsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String WALK = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>walk</name><trkseg>"
            + "<trkpt lat=\"47.2692\" lon=\"11.4041\"><ele>600</ele></trkpt><trkpt lat=\"47.2712\" lon=\"11.4085\"><ele>610</ele></trkpt>"
            + "<trkpt lat=\"47.2750\" lon=\"11.4120\"><ele>640</ele></trkpt></trkseg></trk></gpx>";
    private static final String HILL = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>hill</name><trkseg>"
            + "<trkpt lat=\"47.3000\" lon=\"11.5000\"><ele>700</ele></trkpt><trkpt lat=\"47.3100\" lon=\"11.5100\"><ele>800</ele></trkpt>"
            + "</trkseg></trk></gpx>";

    /**
     * TRACK, "Track öffnen" lists the tracks folder; walk.gpx chosen there is the open track.
     * "Track-Richtung umkehren" in the track operations opens it backwards; "Track zu aktiven Track
     * hinzufügen" from hill.gpx's row options in the chooser appends hill's points after it, and
     * the joined track stays open when its map is opened again (its bounds lie on the map).
     */
    @Test
    public void reverseThenAppendGivesTheReversedTrackFollowedByTheAddedOne() throws Exception {
        write("navbr/tracks/walk.gpx", WALK);
        write("navbr/tracks/hill.gpx", HILL);
        Start start = StartTest.startOnTheMap(folder.getRoot());

        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("choose walk.gpx");
        assertLatitudes(start, 47.2692, 47.2712, 47.275);

        start.step("tap 20,760").step("choose TRACK").step("choose Track Operationen")
                .step("choose Track-Richtung umkehren").step("wait 1");
        assertLatitudes(start, 47.275, 47.2712, 47.2692);

        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen");
        rowOptions(start, "hill.gpx");
        start.step("choose Track Operationen").step("choose Track zu aktiven Track hinzufügen").step("wait 1");
        assertLatitudes(start, 47.275, 47.2712, 47.2692, 47.3, 47.31);

        start.step("key back").step("tap 20,760").step("choose Karten und mehr").step("choose Probe");
        assertLatitudes(start, 47.275, 47.2712, 47.2692, 47.3, 47.31);
    }

    /**
     * With map Nord (48..49 N) open, walk.gpx chosen in TRACK, "Track öffnen" is shown on the map
     * that holds it (Probe) at its points; after the map is moved away, "Track zeichnen/editieren"
     * (the edit mode, left with "Abbrechen") brings it back to the track; "Track schließen" takes it off the map, and the TRACK
     * page then no longer offers closing it or its operations.
     */
    @Test
    public void aTrackOpensOnTheMapThatHoldsItAndIsClosedAgain() throws Exception {
        write("navbr/tracks/walk.gpx", WALK);
        write("navbr/maps/Nord/atlas.mf", "MapNickName=Nord\nmapType0=Level 0\nmapName0=NordL0\n");
        write("navbr/maps/Nord/L0/map.mf", "MapNickName=NordL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,49.0,11.0,512,0,49.0,12.0,512,512,48.0,12.0\nMapName=Nord\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n");
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Nord");
        assertTrue(start.describe(), start.describe().contains("map level: NordL0"));

        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("choose walk.gpx");
        assertTrue(start.describe(), start.describe().contains("map level: ProbeL0"));
        assertEquals(47.27, NavBrowser.instance.getTrackView().getLocation().getLatitude(), 0.01);
        assertLatitudes(start, 47.2692, 47.2712, 47.275);
        start.step("drag 180,400,20,600").step("drag 180,400,20,600");
        assertEquals(47.87, NavBrowser.instance.getTrackView().getLocation().getLatitude(), 0.01);
        start.step("tap 20,760").step("choose TRACK").step("choose Track zeichnen/editieren");
        assertEquals(47.27, NavBrowser.instance.getTrackView().getLocation().getLatitude(), 0.01);
        start.step("choose Abbrechen");

        start.step("tap 20,760").step("choose TRACK").step("choose Track schließen");
        assertTrue(start.describe(), NavBrowser.instance.getFirstTrack() == null);
        start.step("tap 20,760").step("choose TRACK");
        assertTrue(start.describe(), start.describe().contains("Track öffnen") && !start.describe().contains("Track schließen")
                && !start.describe().contains("Track Operationen"));
    }

    /**
     * From tour.trk's row options in the chooser: "Mit SRTM-Höhen adjustieren" writes the heights
     * of the elevation tile below maps/elevations into the file (rows of 1000 m + row number), and
     * "Aktivität ändern" writes the activity chosen in its form (Hiking, then Cycling).
     */
    @Test
    public void heightsFromElevationDataAndANewActivityAreWrittenIntoTheTrackFile() throws Exception {
        write("navbr/tracks/tour.trk", "[track]\r\n(47.2692,11.4041)\r\n(47.275,11.412)\r\nactivityType=0\r\n--start--\r\n"
                + "(47.2692,11.4041,600.0,0)\r\n(47.2712,11.4085,610.0,0)\r\n(47.275,11.412,640.0,0)\r\n");
        byte[] tile = new byte[501 * 501 * 2];
        for (int row = 0; row < 501; row++)
            for (int col = 0; col < 501; col++) {
                tile[(row * 501 + col) * 2] = (byte) (1000 + row);
                tile[(row * 501 + col) * 2 + 1] = (byte) ((1000 + row) >> 8);
            }
        File npg = new File(folder.getRoot(), "navbr/maps/elevations/WorldElevationModel30/0_3/4_15/elevation_82_307.npg");
        npg.getParentFile().mkdirs();
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(npg))) {
            out.write(tile);
        }
        Start start = StartTest.startOnTheMap(folder.getRoot());

        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen");
        rowOptions(start, "tour");
        start.step("choose Track Operationen").step("choose Mit SRTM-Höhen adjustieren").step("wait 1");
        String text = trackFile("tour");
        assertTrue(text, text.contains("(47.2692,11.4041,1330.0,0)") && text.contains("(47.2712,11.4085,1323.0,0)"));

        start.step("key back");
        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen");
        rowOptions(start, "tour");
        start.step("choose Track Operationen").step("choose Aktivität ändern").step("choose Hiking")
                .step("choose Cycling").step("choose Ok").step("wait 1");
        text = trackFile("tour");
        assertTrue(text, text.contains("activityType=3") && text.contains("1330.0"));
    }

    /**
     * On a device with a navigation app and an app that takes sent files, TRACK, "Track
     * Operationen" on the open track also offers "Zum Startpunkt navigieren", which starts the
     * navigation to the first point, and "Senden an...", which offers the file through the chooser;
     * the entry with the track's name shows its file name, and "Zu Favoriten hinzufügen" stores it
     * in the favourites (bookmarks.txt).
     */
    @Test
    public void theOpenTracksOperationsNavigateToItsStartShareItNameItAndAddItToTheFavourites() throws Exception {
        write("navbr/tracks/walk.gpx", WALK);
        org.robolectric.shadows.ShadowPackageManager apps = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        apps.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=0.0,0.0")), app("maps"));
        apps.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), app("mail"));
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("choose walk.gpx");

        start.step("tap 20,760").step("choose TRACK").step("choose Track Operationen").step("choose walk");
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Dateiname: ") && toast.endsWith("tracks/walk.gpx"));

        start.step("tap 20,760").step("choose TRACK").step("choose Track Operationen").step("choose Zum Startpunkt navigieren");
        assertEquals("google.navigation:q=47.2692,11.4041", start.started.get(start.started.size() - 1).getDataString());

        start.step("tap 20,760").step("choose TRACK").step("choose Track Operationen").step("choose Senden an...");
        Intent sent = start.started.get(start.started.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(String.valueOf(sent.getExtras()), sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("tracks/walk.gpx"));

        start.step("tap 20,760").step("choose TRACK").step("choose Track Operationen").step("choose Zu Favoriten hinzufügen")
                .step("choose Ok");
        File bookmarks = new File(Uri.parse(NavBrowser.instance.getDirectory("app")).getPath(), "bookmarks.txt");
        assertTrue(Start.files(), bookmarks.exists() && new String(Files.readAllBytes(bookmarks.toPath()), StandardCharsets.UTF_8)
                .matches("(?s)TrackEntry;.*tracks/walk.gpx\\s*"));
    }

    private static android.content.pm.ResolveInfo app(String name) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        return info;
    }

    private static String trackFile(String prefix) throws Exception {
        File dir = new File(Uri.parse(NavBrowser.instance.getDirectory("app")).getPath(), "tracks");
        for (File file : dir.listFiles())
            if (file.getName().startsWith(prefix))
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        throw new AssertionError(Start.files());
    }

    private void assertLatitudes(Start start, double... expected) {
        Track track = NavBrowser.instance.getFirstTrack();
        assertTrue(start.describe(), track != null);
        assertEquals(start.describe(), expected.length, track.getPointCount());
        for (int i = 0; i < expected.length; i++)
            assertEquals(start.describe(), expected[i], track.getPoint(i).getLatitude(), 1e-4);
    }

    /** Taps the options square at the right end of the chooser's row whose name begins with NAME. */
    private static void rowOptions(Start start, String name) throws Exception {
        String[] lines = start.describe().split("\n");
        int row = -1;
        for (String line : lines) {
            if (line.trim().startsWith("list of"))
                row = 0;
            else if (row >= 0 && line.trim().startsWith(name))
                break;
            else if (row >= 0)
                row++;
        }
        start.step("tap 318," + (104 + 77 * row));
    }

    private String write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
