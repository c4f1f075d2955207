package fendelor.apps.navBrowser;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fendelor.apps.common.GrantState;
import fendelor.apps.common.TrialTimer;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapLicenceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A map whose manifest names a content licence, with no licence held: in the trial it shows in
     * demo mode; once no trial runs it stays locked and its offer leads to the products.
     */
    @Test
    public void aLicensedMapWithoutLicenceStaysLockedAndOffersTheUnlock() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        pushLicensedProbe(folder.getRoot());
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Probe");
        assertSame(start.describe(), GrantState.GRANTED_TEMPORARY, NavBrowser.instance.currentMap.getLock());

        TrialTimer.reset();
        start.step("tap 180,400");
        assertSame(start.describe(), GrantState.NOT_GRANTED, NavBrowser.instance.currentMap.getLock());

        start.step("tap 180,640");
        assertTrue(start.describe(), start.describe().contains("ProductListScreen"));
    }

    /** The Probe map with a manifest that names a content licence, copied into the program's folder. */
    static void pushLicensedProbe(File root) throws Exception {
        write(root, "navbr/net/@files", "filelist\n");
        write(root, "navbr/net/properties.mf", "maps_group=\n");
        write(root, "navbr/maps/Probe/atlas.mf", "MapNickName=Probe\nmapType0=Level 0\nmapName0=ProbeL0\n");
        write(root, "navbr/maps/Probe/L0/map.mf", "MapNickName=ProbeL0\nVersion=6\nContentId=50524F424531\nProjection=UTM\n"
                + "MapWidth=512\nMapHeight=512\nRefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\n"
                + "MapName=Probe\nMapPrefix=map\nMapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n");
        Start.push(new File(root, "navbr"));
    }

    private static void write(File root, String name, String text) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
