package fendelor.apps.navBrowser;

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

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.directions.Directions;
import app.geo2.Coordinate;
import app.map4.MapLayer2D;
import app.path.IndexTracker;
import app.path.TrendDirection;
import app.poi.Poi;
import app.poi2.PoiCatalog;
import app.track3.Track;
import app.ui3.AppController;
import fendelor.apps.common.AppContext;
import javax.microedition.lcdui.Graphics;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * WP, "Zielpunkt setzen" makes the map centre the target; with the map moved away, the map
     * shows the distance and bearing to it in its status pane. "Zielpunkt löschen" removes it and
     * the menu offers "Zielpunkt setzen" again.
     */
    @Test
    public void theTargetSetFromTheMenuShowsItsDistanceAndBearingUntilItIsDeleted() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        Coordinate centre = NavBrowser.instance.getTrackView().getLocation();
        start.step("tap 20,760").step("choose WP").step("choose Zielpunkt setzen");
        assertEquals(1, NavBrowser.instance.getFirstTrack().getWaypointCount());
        assertEquals(centre.getLatitude(), NavBrowser.instance.getFirstTrack().getWaypoint(0).getLatitude(), 0.001);

        start.step("drag 180,400,20,600").step("drag 180,400,20,600");
        paintTheMap();
        // from 47.977 N 12.056 E back to the target at 47.501 N 11.505 E
        assertEquals("Distanz: 67.1 km 218\u00b0", NavBrowser.instance.getMapController().getNames(1)[0]);

        start.step("tap 20,760").step("choose WP");
        assertFalse(start.describe(), start.describe().contains("Zielpunkt setzen"));
        start.step("choose Zielpunkt l\u00f6schen");
        assertNull(NavBrowser.instance.getFirstTrack());
        start.step("tap 20,760").step("choose WP");
        assertTrue(start.describe(), start.describe().contains("Zielpunkt setzen"));
    }

    /**
     * A navigation point ("links abbiegen") placed as the route editor's "Nav.Punkt einfügen" places
     * it: GPS fixes approaching it raise no alert until one comes within the arrival radius (100 m),
     * which opens its panel with the distance.
     */
    @Test
    public void aNavigationPointAlertsWhenAFixComesWithinItsRadius() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden");
        // what NavMenu's entry does with the point it is given
        AppController.runOnUi(() -> {
            Poi poi = new Poi("", PoiCatalog.getInstance().waypointNamed.getId(), new Coordinate(47.52, 11.52, 600f));
            poi.setDetails(Directions.left);
            AppContext.getApplication().getScheduler().schedule(poi, AppContext.createDeselectTask());
        });
        start.step("wait 2");
        start.step("gps 47.50,11.50,600").step("gps 47.51,11.51,600").step("gps 47.515,11.515,600")
                .step("gps 47.518,11.518,600");
        assertFalse(start.describe(), start.describe().matches("(?s).*\n\\s+\\d+m\n.*"));
        start.step("gps 47.5195,11.5195,600");
        assertTrue(start.describe(), start.describe().contains("80m"));
    }

    /**
     * An opened track located from positions that move along it: four steps back make the trend
     * falling, and the third step forward after them makes it rising.
     */
    @Test
    public void threeStepsForwardAfterFallingMakeTheTrendRising() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>");
        for (int i = 0; i < 10; i++)
            gpx.append("<trkpt lat=\"").append(47.5 + i * 0.001).append("\" lon=\"11.5\"><ele>600</ele></trkpt>");
        File file = new File(folder.getRoot(), "along.gpx");
        Files.write(file.toPath(), gpx.append("</trkseg></trk></gpx>").toString().getBytes(StandardCharsets.UTF_8));
        start.step("intent " + file.getAbsolutePath());

        Track track = NavBrowser.instance.getFirstTrack();
        IndexTracker located = null;
        for (int i = 0; i < 5; i++)
            located = track.locate(new Coordinate(47.5085 - i * 0.001, 11.5001, 600f));
        assertEquals(TrendDirection.DECREASING, located.getTrend());
        for (int i = 1; i <= 3; i++)
            located = track.locate(new Coordinate(47.5045 + i * 0.001, 11.5001, 600f));
        assertEquals(TrendDirection.INCREASING, located.getTrend());
    }

    /** Paints the map as the display does. */
    private static void paintTheMap() {
        Bitmap frame = Bitmap.createBitmap(360, 780, Bitmap.Config.ARGB_8888);
        ((MapLayer2D) NavBrowser.instance.currentMap).paintBackground(new Graphics(new Canvas(frame), 360, 780));
    }
}
