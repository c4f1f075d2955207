package app.geo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.geo.SwissGridConverter;
import app.geo.UtmProjection;
import fendelor.apps.navBrowser.NavBrowser;
import testing.MidpTestRunner;
import fendelor.apps.navBrowser.StartTest;
import testing.Start;

/**
 * Coordinates in each format of the coordinate form: the grid conversions both ways against
 * reference points (values of PROJ for WGS 84 / UTM zone 32N and CH1903 / LV03), and the form
 * itself, reached from the search page's options, moving the map or refusing a malformed entry.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoordinateEntryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Innsbruck: 47.2692 N 11.4041 E is 32T 681848.88 E 5237883.24 N. */
    @Test
    public void utmBothWays() {
        double[] utm = UtmProjection.latLonToUtm(47.2692, 11.4041);
        assertEquals(681848.88, utm[0], 0.5);
        assertEquals(5237883.24, utm[1], 0.5);
        assertEquals(32, (int) utm[2]);
        assertEquals(32, UtmProjection.longitudeToZone(11.4041));

        double[] back = UtmProjection.zoneToLatLon(681848.88, 5237883.24, 32);
        assertEquals(47.2692, back[0], 1e-6);
        assertEquals(11.4041, back[1], 1e-6);
    }

    /** The same point as an MGRS reference: 32T PT 81848 37883. */
    @Test
    public void mgrsBothWays() throws Exception {
        assertEquals("32T  PT 81848 37883", UtmProjection.toGridReference(47.2692, 11.4041, true, ' '));

        double[] back = UtmProjection.parseGridReference("32T PT 81848 37883");
        assertEquals(47.2692, back[0], 1e-4);
        assertEquals(11.4041, back[1], 1e-4);
    }

    /**
     * Swiss grid (the approximate formulas, about a metre): Bern's old observatory is the origin
     * 600000 / 200000; Zurich 47.3769 N 8.5417 E is 683303.89 / 247925.63.
     */
    @Test
    public void swissGridBothWays() {
        double[] bern = SwissGridConverter.fromWgs(46.951083, 7.438632);
        assertEquals(600000, bern[0], 2);
        assertEquals(200000, bern[1], 2);
        double[] zurich = SwissGridConverter.fromWgs(47.3769, 8.5417);
        assertEquals(683303.89, zurich[0], 2);
        assertEquals(247925.63, zurich[1], 2);

        double[] back = SwissGridConverter.toWgs(683303.89, 247925.63);
        assertEquals(47.3769, back[0], 3e-5);
        assertEquals(8.5417, back[1], 3e-5);
    }

    /** Degrees, minutes and seconds written by the program read back to the same place. */
    @Test
    public void degreesBothWays() {
        String lat = Coordinate.formatCoordinate(47.2692, Coordinate.FORMAT_DEGREES_MINUTES_SECONDS);
        String lon = Coordinate.formatCoordinate(-11.4041, Coordinate.FORMAT_DEGREES_MINUTES_SECONDS);
        assertEquals("47:16:09", lat);
        Coordinate c = CoordinateParser.parse(lat + " " + lon);
        assertEquals(47.2692, c.latitude, 1.0 / 3600);
        assertEquals(-11.4041, c.longitude, 1.0 / 3600);
    }

    /**
     * The form from the search page's options ("Kartenposition mit Koordinaten"): a UTM, a Swiss
     * grid and an MGRS entry each move the map there; a malformed latitude is refused with the
     * program's notice and the map stays.
     */
    @Test
    public void entriesMoveTheMapAndAMalformedOneIsRefused() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());

        openForm(start).step("choose Format > UTM").step("type N=5286755").step("type E=710067")
                .step("choose Zone > 32").step("choose Ok");
        assertCentre(start, 47.7, 11.8);

        openForm(start).step("choose Format > CH1903").step("type N=257081").step("type E=891376")
                .step("choose Ok");
        assertCentre(start, 47.4, 11.3);

        openForm(start).step("choose Format > UTMREF/MGRS").step("type Coord (MGRS).=32T PT 65371 74188")
                .step("choose Ok");
        assertCentre(start, 47.6, 11.2);

        openForm(start).step("choose Format > DD.DDDD").step("type Breite (N)=47.x5")
                .step("type Länge (E)=11.5").step("choose Ok");
        String screen = start.describe();
        assertTrue(screen, screen.contains("Hinweis"));
        assertTrue(screen, screen.contains("0031 Ungültige Breite: 47.x5"));
        assertCentre(start, 47.6, 11.2);
    }

    /** Replacing a digit of the latitude (the same length) shows the new value in its label. */
    @Test
    public void aReplacedDigitUpdatesTheLabel() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        openForm(start).step("choose Format > DD.DDDD").step("type Breite (N)=47.5")
                .step("type Breite (N) 47.5=47.6");
        String screen = start.describe();
        assertTrue(screen, screen.contains("Breite (N) 47.6"));
    }

    private static Start openForm(Start start) throws Exception {
        return start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 323,18")
                .step("choose Kartenposition mit Koordinaten");
    }

    private static void assertCentre(Start start, double lat, double lon) {
        Coordinate centre = NavBrowser.instance.getTrackView().getLocation();
        assertEquals(start.describe(), lat, centre.getLatitude(), 0.001);
        assertEquals(start.describe(), lon, centre.getLongitude(), 0.001);
    }
}
