/*
 * Drives the running program through its menus and checks two texts read from the screen
 * description: the title of the notice shown after a display setting changes, and the size the map
 * manager gives for an atlas built from hand-written map files.
 */
package fendelor.apps.navBrowser;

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
public class SettingsAndMapInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The restart notice after "Displayausrichtung > Quer" is titled with the setting's name, not its key. */
    @Test
    public void theRestartNoticeNamesTheSetting() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose Einstellungen").step("choose Anzeige").step("choose Displayausrichtung > Quer");
        // (?s) lets .* cross line breaks, and \s+ allows any spacing between "dialog:", the
        // setting's name and the notice text.
        assertTrue(start.describe(), start.describe().matches("(?s).*dialog:\\s+Displayausrichtung\\s+Diese Änderung.*"));
    }

    /** An atlas of 1.2° x 0.8° at 47-47.8 N (about 90 x 89 km) is listed with its width x height, not 130x61. */
    @Test
    public void theMapManagerListsAnAtlasSizeInKm() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        File root = new File(folder.getRoot(), "wide");
        write(root, "maps/Wide/atlas.mf", "MapNickName=Wide\nmapType0=Level 0\nmapName0=WideL0\n");
        // Three 200-pixel tile columns and two rows make up the 600 x 400 map; the reference
        // section spans 11.0 to 12.2 E and 47.0 to 47.8 N, so at about 47.4 N the width is 1.2 x
        // 111.3 x cos 47.4 ≈ 90 km and the height 0.8 x 111.3 ≈ 89 km.
        write(root, "maps/Wide/L0/map.mf", "MapNickName=WideL0\nVersion=3\nMapWidth=600\nMapHeight=400\n"
                + "RefSection0=0,0,47.8,11.0,600,0,47.8,12.2,600,400,47.0,12.2\nMapName=Wide\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=3\nTiledRows=2\nTiledWidth=200\nTiledHeight=200\n");
        Start.push(root);
        start.step("tap 20,760").step("choose Karten und mehr");
        // The ranges 90-94 and 85-89 leave room around the 90 x 89 km worked out above.
        assertTrue(start.describe(), start.describe().matches("(?s).*Wide.*Größe 9[0-4]x8[5-9]km.*"));
    }

    private static void write(File root, String name, String text) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
