/*
 * Starts on the Probe map, adds a vector atlas backed by a generated .map file, switches to it and
 * picks the hiking style on the 3D page, then reads the vector tile layer by reflection and checks
 * the colour its theme gives a highway=path line at zoom 14.
 */
package app.tiles2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.oscim.core.GeometryBuffer.GeometryType;
import org.oscim.core.Tag;
import org.oscim.core.TagSet;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.theme.styles.LineStyle;
import org.oscim.theme.styles.RenderStyle;
import org.robolectric.annotation.GraphicsMode;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartTest;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VectorStyleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * With the vector map open, the map switcher's 3D page lists its styles; "Wanderwege" gives the
     * vector tiles the hiking theme, whose foot paths are red.
     */
    @Test
    public void theHikingStyleFromThe3DPageColoursThePaths() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        File map = new File(folder.getRoot(), "v/navbr/maps/vtWorld/world.map");
        map.getParentFile().mkdirs();
        // The same one-tile file MultiSourceTileLayerTest builds, here around 47.5 N 11.5 E.
        MultiSourceTileLayerTest.writeMapFile(map, 47.5, 11.5);
        File atlas = new File(folder.getRoot(), "v/navbr/maps/Vektor/atlas.mf");
        atlas.getParentFile().mkdirs();
        // The atlas's nickname is the entry chosen after Vektor in the map menu.
        Files.write(atlas.toPath(), "MapNickName=Vektorkarte World\nMapType=vt\nmapType0=Level 0\nmapName0=ProbeL0\n".getBytes(StandardCharsets.UTF_8));
        // Pushed only after both the map file and the atlas are written.
        Start.push(new File(folder.getRoot(), "v/navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Vektor").step("choose Vektorkarte World");
        start.step("tap 20,760").step("choose Karten und mehr").step("choose 3D").step("choose Wanderwege");
        start.settle(3);

        // tileSource is declared on the track view's superclass, so it is looked up there and read
        // by reflection.
        Field tiles = NavBrowser.instance.getTrackView().getClass().getSuperclass().getDeclaredField("tileSource");
        tiles.setAccessible(true);
        TagSet path = new TagSet();
        path.add(new Tag("highway", "path"));
        // Asks the theme which styles a line tagged highway=path gets at zoom 14; the first must
        // be a line style of colour 0xffc8102e, an opaque red, with the screen text as the failure
        // message.
        RenderStyle[] styles = ((VectorTileLayer) tiles.get(NavBrowser.instance.getTrackView())).getTheme()
                .matchElement(GeometryType.LINE, path, 14);
        assertEquals(start.describe(), 0xffc8102e, ((LineStyle) styles[0]).color);
    }
}
