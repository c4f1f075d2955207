package app.filters;

import static org.junit.Assert.assertEquals;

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
        } finally {
            start.stopServer();
        }
    }
}
