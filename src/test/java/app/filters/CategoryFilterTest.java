package app.filters;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import app.core.ObjectList;
import app.map4.PoiDrawingPane;
import app.poi.Poi;
import fendelor.apps.navBrowser.StartTest;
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
        Start start = startOnlineOnTheMap("hut1;10002;47.51;11.51;Probe-Huette\n");
        try {
            start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen").step("type Name=Rast").step("choose Speichern");
            start.settle(5);
            assertEquals(start.describe(), "[Probe-Huette, Rast]", shown().toString());

            start.step("tap 20,760").step("choose Karten und mehr").step("choose Pois").step("tap 333,725");
            start.settle(5);
            assertEquals(start.describe(), "[Probe-Huette]", shown().toString());
        } finally {
            start.stopServer();
        }
    }

    /** Starts the program online on the Probe map, with the stand-in's POIs in pois.csv. */
    private Start startOnlineOnTheMap(String pois) throws Exception {
        File csv = new File(folder.getRoot(), "server/pois.csv");
        csv.getParentFile().mkdirs();
        Files.write(csv.toPath(), pois.getBytes(StandardCharsets.UTF_8));
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        System.setProperty("server", new File(folder.getRoot(), "server").getPath());
        try {
            return StartTest.startOnTheMap(folder.getRoot());
        } finally {
            System.clearProperty("server");
        }
    }

    /** The titles of the POIs the map's POI layer holds, sorted. */
    private static List<String> shown() throws Exception {
        Field field = PoiDrawingPane.class.getDeclaredField("pois");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Object poi : (ObjectList<?>) field.get(null))
            titles.add(((Poi) poi).getTitle());
        Collections.sort(titles);
        return titles;
    }
}
