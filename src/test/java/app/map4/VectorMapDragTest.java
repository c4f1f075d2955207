/*
 * Opens the map, writes a vector map file around 47.5, 11.5 together with an atlas.mf that names
 * it, and selects that map through the menu. It then checks that a drag moves the map centre
 * opposite to the finger and that a pinch switches decoding to the next tile level.
 */
package app.map4;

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
import app.tiles2.MultiSourceTileLayerTest;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartTest;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VectorMapDragTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A drag on the vector map moves its centre the other way: up and left shows what lies
     * south-east; two fingers moving apart zoom in (the tiles of the next level are decoded).
     */
    @Test
    public void aDragMovesAndAPinchZoomsTheVectorMap() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        File map = new File(folder.getRoot(), "v/navbr/maps/vtWorld/world.map");
        map.getParentFile().mkdirs();
        // The map file is built with MultiSourceTileLayerTest's helper at 47.5, 11.5.
        MultiSourceTileLayerTest.writeMapFile(map, 47.5, 11.5);
        File atlas = new File(folder.getRoot(), "v/navbr/maps/Vektor/atlas.mf");
        atlas.getParentFile().mkdirs();
        // The atlas gives the nickname the menu step chooses, marks the map as vector type, and
        // names its level 0.
        Files.write(atlas.toPath(), "MapNickName=Vektorkarte World\nMapType=vt\nmapType0=Level 0\nmapName0=ProbeL0\n".getBytes(StandardCharsets.UTF_8));
        Start.push(new File(folder.getRoot(), "v/navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Vektor").step("choose Vektorkarte World");
        Coordinate before = NavBrowser.instance.getTrackView().getLocation();
        // The finger goes from (180,400) to (100,300), 80 left and 100 up, so the centre must move
        // south (lower latitude) and east (higher longitude) by more than 1e-5 degrees.
        start.step("drag 180,400,100,300");
        Coordinate after = NavBrowser.instance.getTrackView().getLocation();
        assertTrue(start.describe(), after.getLatitude() < before.getLatitude() - 1e-5);
        assertTrue(start.describe(), after.getLongitude() > before.getLongitude() + 1e-5);
        // Before the pinch, the decoded tiles are at level 7.
        assertTrue(start.describe(), start.describe().contains("decoded: 7/"));
        start.step("pinch 180,400,2.5");
        // Spreading the fingers by a factor of 2.5 must bring decoding of level 8 tiles.
        assertTrue(start.describe(), start.describe().contains("decoded: 8/"));
    }
}
