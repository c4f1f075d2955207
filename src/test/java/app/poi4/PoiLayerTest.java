package app.poi4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.core.ObjectList;
import app.geo2.BoundingBox;
import app.map4.PoiDrawingPane;
import app.poi.Poi;
import app.poi.PoiSelection;
import app.poi2.PoiCatalog;
import fendelor.apps.navBrowser.StartTest;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoiLayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * On the Probe map, with the device online, the map's POI layer shows the stand-in's POIs of
     * the enabled categories (hut and webcam are enabled by default, a peak is not) and a waypoint
     * added from the WP menu, which the local store finds again by its area and category only.
     */
    @Test
    public void theMapShowsOnlineAndStoredPoisOfTheEnabledCategories() throws Exception {
        Start start = startOnlineOnTheMap(folder.getRoot(), "hut1;10002;47.51;11.51;Probe-Huette\n"
                + "peak1;10001;47.52;11.49;Probe-Gipfel\ncam1;3;47.49;11.50;Webcam Probe\n");
        try {
            start.settle(5);
            assertEquals(start.describe(), "[Probe-Huette, Webcam Probe]", shown().toString());

            start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen").step("type Name=Hut").step("choose Speichern");
            start.settle(5);
            assertEquals(start.describe(), "[Hut, Probe-Huette, Webcam Probe]", shown().toString());

            ObjectList<Integer> waypoints = new ObjectList<>();
            waypoints.add(PoiCatalog.getInstance().waypoint.getId());
            ObjectList<Integer> huts = new ObjectList<>();
            huts.add(PoiCatalog.getInstance().hut.getId());
            StoredPoiSource store = PoiManager.getInstance().createInternalStore();
            assertEquals("[Hut]", titles(store, new BoundingBox(11.4, 47.4, 11.6, 47.6), waypoints));
            assertEquals("[]", titles(store, new BoundingBox(11.4, 47.4, 11.6, 47.6), huts));
            assertEquals("[]", titles(store, new BoundingBox(11.7, 47.7, 11.9, 47.9), waypoints));
            store.close();
        } finally {
            start.stopServer();
        }
    }

    /**
     * Three webcams some 400 m apart are one cluster on the Probe map (about 150 m a pixel), a
     * fourth 13 km away stays single; on a detail map of the same place (about 3 m a pixel) the
     * three are shown apart.
     */
    @Test
    public void nearPoisAreOneClusterAtLowZoomAndApartAtHighZoom() throws Exception {
        Start start = startOnlineOnTheMap(folder.getRoot(), "a;3;47.500;11.500;Cam A\nb;3;47.504;11.500;Cam B\n"
                + "c;3;47.500;11.505;Cam C\nd;3;47.40;11.40;Cam D\n");
        try {
            start.settle(5);
            assertEquals(start.describe(), "[CLUSTER Cam A, Cam B, Cam C, POI Cam D]", types().toString());

            write("navbr/maps/Detail/atlas.mf", "MapNickName=Detail\nmapType0=Level 0\nmapName0=DetailL0\n");
            write("navbr/maps/Detail/L0/map.mf", "MapNickName=DetailL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                    + "RefSection0=0,0,47.51,11.49,512,0,47.51,11.51,512,512,47.49,11.51\nMapName=Detail\nMapPrefix=map\n"
                    + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n");
            Start.push(new File(folder.getRoot(), "navbr"));
            start.step("tap 20,760").step("choose Karten und mehr").step("choose Detail");
            start.settle(5);
            assertEquals(start.describe(), "[POI Cam A, POI Cam B, POI Cam C]", types().toString());
        } finally {
            start.stopServer();
        }
    }

    /** A POI tapped on the map is listed over it, and its row opens the point's details. */
    @Test
    public void aTappedPoiIsListedAndItsRowShowsItsDetails() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen").step("type Name=Hut").step("choose Speichern");
        start.settle(5);
        start.step("tap 180,390");
        assertTrue(start.describe(), start.describe().matches("(?s).*list of 1:\\s+Hut\\s+Waypoint \\| 0m.*"));
        start.step("choose Hut");
        assertTrue(start.describe(), start.describe().matches("(?s).*Punkt bearbeiten\\s+Name\\s+field \"null\" = Hut.*Koordinaten.*"));
    }

    /** A second tap's list replaces the first, and Back closes it. */
    @Test
    public void aTappedPoiListIsReplacedAndClosedByBack() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen").step("type Name=Hut").step("choose Speichern");
        start.settle(5);
        start.step("tap 180,390").step("tap 180,390");
        String screen = start.describe();
        assertTrue(screen, screen.indexOf("list of 1:") == screen.lastIndexOf("list of 1:") && screen.contains("Hut"));
        start.step("key back");
        assertTrue(start.describe(), !start.describe().contains("list of 1:") && !start.describe().contains("toast"));
    }

    /** The open track's start, named points and end are POIs of the map: a tap lists them. */
    @Test
    public void theOpenTracksPointsAreListedAsPois() throws Exception {
        write("navbr/tracks/walk.gpx", "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"47.501\" lon=\"11.5047\"><name>Quelle</name></wpt><trk><name>walk</name><trkseg>"
                + "<trkpt lat=\"47.500\" lon=\"11.500\"/><trkpt lat=\"47.502\" lon=\"11.505\"/><trkpt lat=\"47.504\" lon=\"11.510\"/>"
                + "</trkseg></trk></gpx>");
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose TRACK").step("choose Track öffnen").step("choose walk.gpx").step("wait 2");
        start.step("tap 180,390");
        assertTrue(start.describe(), start.describe().matches("(?s).*list of 3:\\s+Start.*Quelle.*End walk.*"));
    }

    /** Starts the program online on the Probe map, with the stand-in's POIs in pois.csv. */
    public static Start startOnlineOnTheMap(File root, String pois) throws Exception {
        File csv = new File(root, "server/pois.csv");
        csv.getParentFile().mkdirs();
        Files.write(csv.toPath(), pois.getBytes(StandardCharsets.UTF_8));
        Start.online();
        System.setProperty("server", new File(root, "server").getPath());
        try {
            return StartTest.startOnTheMap(root);
        } finally {
            System.clearProperty("server");
        }
    }

    private void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The kinds and titles of the POIs the map's POI layer holds, sorted. */
    private static List<String> types() throws Exception {
        Field field = PoiDrawingPane.class.getDeclaredField("pois");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Object poi : (ObjectList<?>) field.get(null))
            titles.add(((Poi) poi).getType() + " " + ((Poi) poi).getTitle());
        java.util.Collections.sort(titles);
        return titles;
    }

    /** The titles of the POIs the map's POI layer holds, sorted. */
    public static List<String> shown() throws Exception {
        Field field = PoiDrawingPane.class.getDeclaredField("pois");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Object poi : (ObjectList<?>) field.get(null))
            titles.add(((Poi) poi).getTitle());
        java.util.Collections.sort(titles);
        return titles;
    }

    private static String titles(StoredPoiSource store, BoundingBox box, ObjectList<Integer> categories) {
        PoiSelection found = new PoiSelection();
        store.load(box, categories, 0, found);
        List<String> titles = new ArrayList<>();
        for (Poi poi : found.getPois())
            titles.add(poi.getTitle());
        return titles.toString();
    }
}
