package app.airspace;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.core2.AppRoot;
import app.license.LicenseService;
import app.maps2.OverlayManager;
import app.overlay4.OverlayFilesForm;
import app.plugin.InitializablePlugin;
import app.ui3.AppController;
import fendelor.apps.common.AppContext;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/**
 * The overlay forms and the raster overlay command, behind the licence as in OverlayStartTest.
 */
public class OverlayFormTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The overlay files form (the Layers page of the map switcher, shown as that page shows it): a
     * row's box puts its file at the end of the overlay list, which loads it; the row's X deletes
     * the file, takes it off the list and drops its row, and the rows after it move up.
     */
    @Test
    public void theFilesFormChoosesAndDeletesAFile() throws Exception {
        Start start = behindTheLicence();
        AppController.runOnUi(() -> AppController.getPlatform().setCurrent(new OverlayFilesForm() {
            @Override
            protected void onFinished() {
            }
        }));
        start.step("wait 1").step("tap 287,174").step("tap 287,105");
        assertArrayEquals(new String[]{"marks.ovl", "zones.openair"}, OverlayManager.getInstance().getOverlayFiles());
        assertTrue(OverlayManager.getInstance().hasDelegate());
        assertTrue(start.describe().contains("[2] zones.openair"));

        start.step("tap 324,172");
        assertFalse(new File(overlays(), "marks.ovl").exists());
        assertTrue(new File(overlays(), "zones.openair").exists());
        assertArrayEquals(new String[]{"zones.openair"}, OverlayManager.getInstance().getOverlayFiles());
        assertFalse(start.describe().contains("marks.ovl"));
        assertTrue(start.describe().contains("[1] zones.openair"));
    }

    /**
     * The Overlays entry's form loads the files checked in it when it is left (a file that does not
     * read loads nothing); the raster overlay
     * command, put on a hot button, turns the overlays' raster layer off and on again.
     */
    @Test
    public void theOverlaysFormLoadsTheCheckedFilesAndTheCommandTurnsTheRasterOff() throws Exception {
        write("navbr/overlays/bad.openair", OverlayTest.TWO_AIRSPACES.replace("AH FL 100", "AH banana"));
        Start start = behindTheLicence();
        // A file that does not read loads nothing, and the list is not kept for the next start.
        start.step("tap 20,760").step("choose Hilfe").step("choose Overlays");
        start.step("choose bad.openair").step("choose Zurück").step("wait 1");
        assertFalse(OverlayManager.getInstance().hasDelegate());
        assertNull(AppRoot.getInstance().getStringArray("prop.overlayfiles"));

        start.step("choose Overlays").step("choose bad.openair");
        start.step("choose marks.ovl").step("choose zones.openair").step("choose Zurück").step("wait 1");
        assertArrayEquals(new String[]{"zones.openair", "marks.ovl"}, OverlayManager.getInstance().getOverlayFiles());
        assertArrayEquals(new String[]{"zones.openair", "marks.ovl"}, AppRoot.getInstance().getStringArray("prop.overlayfiles"));
        assertTrue(OverlayManager.getInstance().isShown());

        start.step("choose Zurück").step("tap 20,760").step("tap 333,643").step("choose Schnell-Befehle")
                .step("choose Alle anzeigen").step("choose ▼ Sonstige-Befehle").step("choose Raster Overlay Ein/Aus > Rechts")
                .step("key back");
        start.step("tap 330,30");
        assertFalse(OverlayManager.getInstance().isShown());
        start.step("tap 330,30");
        assertTrue(OverlayManager.getInstance().isShown());
    }

    private static File overlays() {
        return new File(AppContext.getApplication().getDirectory("overlays").replace("file://", ""));
    }

    private Start behindTheLicence() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/net/@files", "filelist\n");
        write("navbr/net/properties.mf", "maps_group=\n");
        write("navbr/maps/Probe/atlas.mf", "MapNickName=Probe\nmapType0=Level 0\nmapName0=ProbeL0\n");
        write("navbr/maps/Probe/L0/map.mf", "MapNickName=ProbeL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapName=Probe\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n");
        write("navbr/overlays/zones.openair", OverlayTest.TWO_AIRSPACES);
        write("navbr/overlays/marks.ovl", "[Overlay]\nSymbols=1\n[Symbol 1]\nTyp=2\nText=Mast\nXKoord=11.2\nYKoord=47.1\n");
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Probe");
        for (InitializablePlugin plugin : LicenseService.SUB_LICENSE_10.getItems()) {
            AppController.runOnUi(plugin::requestInit);
        }
        start.step("wait 1");
        return start;
    }

    private void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
