/*
 * Starts the program under the test runner, feeds it taps, menu choices, intents and files written
 * into a temporary folder, restarts it, and checks what it shows or restores through
 * NavBrowser.instance and the display's current view. startOnTheMap is the shared setup: it writes
 * a minimal map, hands the folder to the program and opens that map, and other test classes call
 * it before their own steps. The write helpers create missing parent folders, so any nested path
 * can be given.
 */
package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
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
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.lcdui.WidgetContainer;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firstStartEndsAtTheMapScreenAndALaterStartGoesStraightThere() {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        assertTrue(start.describe(), Start.mapScreenShown());

        // No closeFirstStartScreens follows, so the check holds only if the later start goes
        // straight to the map.
        start.restart();
        assertTrue(start.describe(), Start.mapScreenShown());
    }

    @Test
    public void theTrackOpenAtExitIsOpenAgainAfterTheRestart() throws Exception {
        Start start = startOnTheMap(folder.getRoot());
        // The intent step gets the full path returned by write; the track has two points, the
        // count checked after the restart.
        start.step("intent " + write("walk.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>"
                + "<trkpt lat=\"47.2692\" lon=\"11.4041\"/><trkpt lat=\"47.2712\" lon=\"11.4085\"/></trkseg></trk></gpx>"));
        // The two back keys end the activity, so the restart shows whether the open track was
        // kept.
        start.step("key back").step("key back");
        assertTrue(start.activity().isFinishing());

        start.restart();
        assertTrue(NavBrowser.instance.getFirstTrack().getName().endsWith("walk.gpx"));
        assertEquals(2, NavBrowser.instance.getFirstTrack().getPointCount());
        // Both points lie near 47.27 N, so a 0.01 tolerance accepts a map centred on either of
        // them.
        assertEquals(47.27, NavBrowser.instance.getTrackView().getLocation().getLatitude(), 0.01);
    }

    @Test
    public void aGeoLinkMovesTheMapToItsPosition() throws Exception {
        Start start = startOnTheMap(folder.getRoot());
        // The geo URI's 47.7, 11.8 lies inside the Probe map's 47..48 N, 11..12 E.
        start.step("intent geo:47.7,11.8?q=Hut");
        Coordinate centre = NavBrowser.instance.getTrackView().getLocation();
        assertEquals(47.7, centre.getLatitude(), 0.01);
        assertEquals(11.8, centre.getLongitude(), 0.01);
    }

    /** Two maps pushed and the program started again: the map manager lists each map once. */
    @Test
    public void eachMapIsListedOnceAfterARestart() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        // These two net files are the ones startOnTheMap writes; this test launches without that
        // helper, so it writes them itself.
        write("navbr/net/@files", "filelist\n");
        write("navbr/net/properties.mf", "maps_group=\n");
        for (String name : new String[] { "Probe", "Tauern" }) {
            write("navbr/maps/" + name + "/atlas.mf", "MapNickName=" + name + "\nmapType0=Level 0\nmapName0=" + name + "L0\n");
            write("navbr/maps/" + name + "/L0/map.mf", "MapNickName=" + name + "L0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                    + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapName=" + name + "\nMapPrefix=map\n");
        }
        Start.push(new File(folder.getRoot(), "navbr"));
        start.restart();
        String screen = start.step("tap 20,760").step("choose Karten und mehr").describe();
        // indexOf equal to lastIndexOf means "Tauern" appears as a line exactly once; contains
        // rules out that both are -1.
        assertTrue(screen, screen.contains("Tauern\n") && screen.indexOf("Tauern\n") == screen.lastIndexOf("Tauern\n"));
    }

    /**
     * The split button (down arrow, bottom right) pressed twice shows the widget bar in place of
     * the map; after a restart the program shows that bar again, not an empty screen.
     */
    @Test
    public void theWidgetBarChosenWithTheSplitButtonIsShownAgainAfterARestart() throws Exception {
        Start start = startOnTheMap(folder.getRoot());
        start.step("tap 330,760").step("tap 330,760");
        WidgetContainer screen = (WidgetContainer) DisplayManager.instance.currentView;
        // Mode 2 with the bar shown and the frame hidden is the state after two presses; after the
        // restart only the mode and the bar are checked.
        assertTrue(start.describe(), screen.getCurrentWidgetMode() == 2 && screen.isBarShown() && !screen.isFrameShown());

        start.restart();
        screen = (WidgetContainer) DisplayManager.instance.currentView;
        assertEquals(2, screen.getCurrentWidgetMode());
        assertTrue("the widget bar is shown after the restart", screen.isBarShown());
    }

    /**
     * A first start, then a map of 47..48 N, 11..12 E copied into the program's folder and opened
     * from the main menu's map manager.
     */
    public static Start startOnTheMap(File root) throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write(root, "navbr/net/@files", "filelist\n");
        write(root, "navbr/net/properties.mf", "maps_group=\n");
        write(root, "navbr/maps/Probe/atlas.mf", "MapNickName=Probe\nmapType0=Level 0\nmapName0=ProbeL0\n");
        // The 512 x 512 map is split into 2 x 2 tiles of 256 pixels, and its reference section
        // spans 48.0 to 47.0 N and 11.0 to 12.0 E.
        write(root, "navbr/maps/Probe/L0/map.mf", "MapNickName=ProbeL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapName=Probe\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n");
        Start.push(new File(root, "navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Probe");
        // Callers read getTrackView().getLocation() straight away, so a null location fails here
        // with the screen description instead of later.
        assertTrue(start.describe(), NavBrowser.instance.getTrackView().getLocation() != null);
        return start;
    }

    private String write(String name, String text) throws Exception {
        return write(folder.getRoot(), name, text);
    }

    private static String write(File root, String name, String text) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Files.write creates the file or overwrites an existing one, in UTF-8.
        return file.getPath();
    }
}
