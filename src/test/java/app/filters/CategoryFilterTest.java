package app.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.poi4.PoiLayerTest;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryFilterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Karten und mehr opens the map switcher over the map; on its POIs page the waypoint category
     * ticked off takes the stored waypoint off the map's POI layer, the stand-in's hut stays.
     * "Pois anzeigen" off takes them all off, and back closes the sheet.
     */
    @Test
    public void aCategorySwitchedOffInTheFilterLeavesTheMap() throws Exception {
        Start start = PoiLayerTest.startOnlineOnTheMap(folder.getRoot(), "hut1;10002;47.51;11.51;Probe-Huette\n");
        try {
            start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen").step("type Name=Rast").step("choose Speichern");
            start.settle(5);
            assertEquals(start.describe(), "[Probe-Huette, Rast]", PoiLayerTest.shown().toString());

            start.step("tap 20,760").step("choose Karten und mehr").step("choose Pois").step("tap 333,725");
            start.settle(5);
            assertEquals(start.describe(), "[Probe-Huette]", PoiLayerTest.shown().toString());

            // "Pois anzeigen" off takes every POI off; back closes the sheet, not the program.
            start.step("tap 333,633");
            start.settle(5);
            assertEquals(start.describe(), "[]", PoiLayerTest.shown().toString());
            start.step("key back");
            assertFalse(start.describe(), start.describe().contains("Pois anzeigen") || start.describe().contains("finished"));
        } finally {
            start.stopServer();
        }
    }
}
