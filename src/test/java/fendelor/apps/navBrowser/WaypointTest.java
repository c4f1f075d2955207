package fendelor.apps.navBrowser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaypointTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * WP, "Wegpunkt hinzufügen" opens the form "Punkt hinzufügen" as the current screen; its
     * Speichern closes it and the map screen is shown again.
     */
    @Test
    public void theAddWaypointFormOpensAndSpeichernReturnsToTheMap() throws Exception {
        Start start = startOnTheMap();
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen");
        assertTrue(start.describe(), start.describe().contains("screen: app.track4.TrackManagementDialog"));
        assertTrue(start.describe(), start.describe().contains("Punkt hinzufügen"));
        start.step("type Name=Hut").step("type Hinweis:=Alm");
        assertTrue(start.describe(), start.describe().contains("= Alm"));
        start.step("choose Speichern");
        assertTrue(start.describe(), Start.mapScreenShown());
        assertFalse(start.describe(), start.describe().contains("Punkt hinzufügen"));
    }

    /** A first start, then the Probe map (47..48 N, 11..12 E) pushed and opened, as in StartTest. */
    private Start startOnTheMap() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/net/@files", "filelist\n");
        write("navbr/net/properties.mf", "maps_group=\n");
        write("navbr/maps/Probe/atlas.mf", "MapNickName=Probe\nmapType0=Level 0\nmapName0=ProbeL0\n");
        write("navbr/maps/Probe/L0/map.mf", "MapNickName=ProbeL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapName=Probe\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n");
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Probe");
        assertTrue(start.describe(), NavBrowser.instance.getTrackView().getLocation() != null);
        return start;
    }

    private void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
