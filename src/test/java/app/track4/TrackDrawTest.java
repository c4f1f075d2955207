package app.track4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import app.map4.MapView;
import app.poi4.PoiLayerTest;
import app.track3.Track;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartTest;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackDrawTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * With no track open, TRACK, "Track zeichnen/editieren" starts a new track: the first tap sets
     * its first point at the map centre, the next one appends the moved centre; "Speichern" writes
     * tracks/Neu#...trk with both points and opens it.
     */
    @Test
    public void aNewTrackIsDrawnFromNothingAndSaved() throws Exception {
        Start start = drawFirstPoint();
        start.step("drag 180,400,100,300").step("tap 180,400");
        Coordinate second = NavBrowser.instance.getTrackView().getLocation();
        assertEquals(start.describe(), 2, track().getPointCount());

        String text = save(start, "Neu");
        String[] lines = text.split("--start--")[1].trim().split("\n");
        assertEquals(text, 2, lines.length);
        assertEquals(second.getLatitude(), track().getPoint(1).getLatitude(), 1e-5);
    }

    /**
     * "Mit Routing" with "Beim Routing Abbiegeinfos einfügen" on the new track: the route the
     * stand-in answers carries a start instruction (sign -2), which becomes a turn waypoint of the
     * track, written into the saved file with its turn type.
     */
    @Test
    public void theRoutesTurnInstructionIsSavedWithTheTrack() throws Exception {
        Start start = drawFirstPoint();
        start.step("choose Mit Routing").step("choose Ok").step("choose Beim Routing Abbiegeinfos einfügen")
                .step("drag 180,400,100,300").step("tap 180,400");
        assertEquals(start.describe(), 6, track().getPointCount());
        assertEquals(start.describe(), 1, track().getWaypointCount());

        String text = save(start, "Route");
        assertTrue(text, text.contains("NavCommand.TypeId\":\"#left"));
        assertEquals(1, track().getWaypointCount());
        assertTrue(PoiLayerTest.shown().toString(), PoiLayerTest.shown().contains("Links abbiegen"));
    }

    /** "Nav.Punkt einfügen", "Rechts abbiegen" in the editor makes a turn waypoint of the drawn track. */
    @Test
    public void aChosenNavPointBecomesAWaypointOfTheTrack() throws Exception {
        Start start = drawFirstPoint();
        start.step("choose Rechts abbiegen").step("wait 1");
        assertEquals(start.describe(), 1, track().getWaypointCount());
    }

    /**
     * The turn point chosen at the second point of a drawn and saved track raises its panel when
     * fixes along the track come within 100 m of it (ArrivalDetector compared the segments'
     * bearings and took index differences for metres, so it never decided).
     */
    @Test
    public void aSavedTurnPointAlertsWhenFixesAlongTheTrackComeNear() throws Exception {
        Start start = drawFirstPoint();
        start.step("drag 180,400,170,390").step("tap 180,400").step("choose Rechts abbiegen")
                .step("drag 180,400,170,390").step("tap 180,400");
        save(start, "Runde");
        Coordinate a = track().getPoint(0), b = track().getPoint(1);
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden");
        for (double f : new double[] { 0.3, 0.5, 0.7, 0.85, 0.93 }) {
            start.step("gps " + (a.getLatitude() + f * (b.getLatitude() - a.getLatitude())) + ","
                    + (a.getLongitude() + f * (b.getLongitude() - a.getLongitude())) + ",600");
        }
        assertFalse(start.describe(), start.describe().matches("(?s).*\n\\s+\\d+m\n.*"));
        start.step("gps " + (a.getLatitude() + 0.97 * (b.getLatitude() - a.getLatitude())) + ","
                + (a.getLongitude() + 0.97 * (b.getLongitude() - a.getLongitude())) + ",600");
        assertTrue(start.describe(), start.describe().contains("60m"));
    }

    /** "Abbrechen" on a new track writes no file and takes the track off the map. */
    @Test
    public void aNewTrackCancelledLeavesTheMap() throws Exception {
        Start start = drawFirstPoint();
        start.step("choose Abbrechen").step("wait 1");
        assertNull(start.describe(), track());
        assertTrue(Start.files(), !Start.files().contains(".trk"));
    }

    private Start drawFirstPoint() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        assertNull(NavBrowser.instance.getFirstTrack());
        start.step("tap 20,760").step("choose TRACK").step("choose Track zeichnen/editieren");
        assertTrue(start.describe(), start.describe().contains("[ ] Mit Routing"));
        Coordinate centre = NavBrowser.instance.getTrackView().getLocation();
        assertEquals(start.describe(), 0, track().getPointCount());
        start.step("tap 180,400");
        assertEquals(start.describe(), 1, track().getPointCount());
        assertEquals(centre.getLatitude(), track().getPoint(0).getLatitude(), 1e-6);
        return start;
    }

    private static String save(Start start, String name) throws Exception {
        start.step("type Track-Name eingeben=" + name).step("choose Speichern").step("wait 1");
        String path = track().getPath();
        assertTrue(start.describe(), path.contains("/tracks/" + name + "#"));
        return new String(Files.readAllBytes(new File(path.replace("file://", "")).toPath()), StandardCharsets.UTF_8);
    }

    /** The track on the map: the one being drawn, and after saving the saved one opened. */
    private static Track track() {
        return ((MapView) NavBrowser.instance.getTrackView()).getTrack();
    }
}
