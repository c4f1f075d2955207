package app.airspace;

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

import app.core.MenuItem2;
import app.license.LicenseService;
import app.maps2.OverlayManager;
import app.menu2.MenuRow;
import app.plugin.InitializablePlugin;
import app.ui3.AppController;
import fendelor.apps.navBrowser.NavBrowser;
import testing.MidpTestRunner;
import testing.Start;

/**
 * The overlays from the program's start: the menu stays closed without the licence; behind it, as
 * a granted licence does, the plug-in is initialised and the overlay files are chosen in its menu.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFixInsideAnAirspaceRaisesTheWarningAndLeavingItClearsIt() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/net/@files", "filelist\n");
        write("navbr/net/properties.mf", "maps_group=\n");
        write("navbr/maps/Probe/atlas.mf", "MapNickName=Probe\nmapType0=Level 0\nmapName0=ProbeL0\n");
        write("navbr/maps/Probe/L0/map.mf", "MapNickName=ProbeL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,48.0,10.0,512,0,48.0,12.0,512,512,46.0,12.0\nMapName=Probe\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n");
        write("navbr/overlays/zones.openair", OverlayTest.TWO_AIRSPACES);
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Probe");
        assertFalse(hasOverlaysEntry());

        // What the licence service does once SUB_LICENSE_10 is granted: its plug-ins are initialised.
        for (InitializablePlugin plugin : LicenseService.SUB_LICENSE_10.getItems()) {
            AppController.runOnUi(plugin::requestInit);
        }
        // What the overlay menu calls when the file is chosen in its form.
        AppController.runOnUi(() -> {
            try {
                OverlayManager.getInstance().setOverlayFiles(new String[]{"zones.openair"}, false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        start.step("wait 1");
        assertTrue(hasOverlaysEntry());
        assertNull(NavBrowser.instance.getMapController().getNames(1));

        start.step("tap 20,760").step("choose Gps").step("choose Verbinden");
        start.step("gps 47.6,11.6,300");
        assertEquals(47.6, NavBrowser.instance.getTrackView().getLocation().getLatitude(), 0.01);
        assertEquals("* R ZONE ONE 1000 msl/FL 050", NavBrowser.instance.getMapController().getNames(1)[0]);

        // Out of the airspace again: the warning is taken off the status pane.
        start.step("gps 47.6,10.5,300");
        assertNull(NavBrowser.instance.getMapController().getNames(1));
    }

    /** Whether the menu the plug-in adds its entry to (the main menu's extension) offers "Overlays". */
    private static boolean hasOverlaysEntry() {
        for (MenuRow row : NavBrowser.instance.getMenus().getSecondaryTool().getRows()) {
            if (row.getItemDef().getSource() == MenuItem2.TRACK_INFO) {
                return true;
            }
        }
        return false;
    }

    private void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
