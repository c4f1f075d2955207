/*
 * Builds a PK2 map package in memory with TourPageTest.writePackage and puts it in maps/. The
 * package holds an atlas, one level of 2×2 solid-colour tiles and a tour listed in tour.mf. The
 * test opens the package from the map manager and reads one pixel of a fetched tile to show that
 * the tile for a given coordinate comes from the package. It then finds the package's tour with
 * Tourensuche and opens it. colour() gives each tile a colour set by its column and row, and png()
 * encodes it.
 */
package app.tracksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.atlas.MapDescriptor;
import app.geo2.Coordinate;
import app.map4.TileMap;
import app.pack.PkHeader;
import fendelor.apps.navBrowser.NavBrowser;
import javax.microedition.lcdui.Image;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPackageTourTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A PK2 map package in maps/ (atlas.mf, its level's map.mf and tiles, tour.mf, tours/*.trk)
     * opens from the map manager and its tiles are read from the package; Tourensuche lists the
     * package's tour (PkArchiveSearch), and the chosen tour is copied to touren/Paket/ and opened
     * as the track.
     */
    @Test
    public void aMapPackageOpensWithItsTilesAndListsItsTour() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // The atlas names one level, PaketL0, which is also the folder holding that level's map.mf
        // and tiles.
        entries.put("atlas.mf", TourPageTest.utf8("MapNickName=Paket\nMapName=Paket\nmapType0=Level 0\nmapName0=PaketL0\n"));
        // The reference section ties pixel corners to coordinates: (0,0) is 48.0/11.0, (512,0) is
        // 48.0/12.0 and (512,512) is 47.0/12.0, so 512 pixels span one degree each way.
        entries.put("PaketL0/map.mf", TourPageTest.utf8("MapNickName=PaketL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapName=Paket\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n"));
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 2; y++) {
                // Tiles are named map_column_row.npg under the level folder, four 256-pixel tiles
                // covering the 512×512 map.
                entries.put("PaketL0/map_" + x + "_" + y + ".npg", png(colour(x, y)));
            }
        }
        String tour = "Seerunde_1_1_1_400_2_30_473000113000.trk";
        // tour.mf names the tour file, and the same name is kept when the tour is copied out to
        // touren/Paket/.
        entries.put("tour.mf", TourPageTest.utf8(tour + "\n"));
        entries.put("tours/" + tour, TourPageTest.utf8("[track]\n(47.5,11.5)\n(47.52,11.52)\nname=Seerunde\n--start--\n"
                + "(47.5,11.5,900)\n(47.51,11.52,1100)\n(47.52,11.51,1300)\n"));
        // Passing a header makes writePackage write the PK2 form with its header and wide folder
        // index.
        PkHeader header = new PkHeader();
        header.id = new byte[16];
        header.timestamp = 1 << 30;
        TourPageTest.writePackage(new File(folder.getRoot(), "navbr/maps/Paket.pk2"), entries, header);
        write("navbr/net/@files", "filelist\n");
        write("navbr/net/properties.mf", "maps_group=\n");
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Paket");

        MapDescriptor level = NavBrowser.instance.getTrackView().getLayer();
        assertTrue(start.describe(), level.getPath().endsWith("/maps/Paket.pk2/PaketL0/map.mf"));
        // 47.25/11.75 lies at x = 0.75 × 512 = 384 and y = 0.75 × 512 = 384, inside column 1, row
        // 1, so the fetched tile should have colour(1, 1), which is red 192 and green 192.
        int[] pixel = level.toPixels(new Coordinate(47.25, 11.75, 0), new int[2]);
        Image tile = new TileMap(1, 1, true, false, level).fetchTiles(pixel[0], pixel[1], null, false)[0].image;
        int[] rgb = new int[1];
        tile.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // Tiles differ only in red and green, while blue is 32 everywhere, so these two channels
        // identify the tile; a tolerance of 12 allows for decoding.
        assertEquals(Color.red(colour(1, 1)), Color.red(rgb[0]), 12);
        assertEquals(Color.green(colour(1, 1)), Color.green(rgb[0]), 12);

        start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 324,18").step("choose Tourensuche");
        start.step("choose Wiederholen").step("wait 2");
        // Exactly one result, Seerunde, is expected from the package's single tour.
        assertTrue(start.describe(), start.describe().matches("(?s).*Suchergebnis\\s+list of 1:\\s+Seerunde\\s.*"));
        start.step("choose Seerunde").step("wait 2");
        assertTrue(start.describe(), NavBrowser.instance.getFirstTrack().getPath().endsWith("/touren/Paket/" + tour));
        // The tour's three points after "--start--" give the opened track three points.
        assertEquals(3, NavBrowser.instance.getFirstTrack().getPointCount());
    }

    private static int colour(int x, int y) {
        // Column 0 or 1 sets red to 64 or 192, and row 0 or 1 sets green the same way, so the four
        // tiles differ.
        return Color.rgb(64 + x * 128, 64 + y * 128, 32);
    }

    private static byte[] png(int colour) {
        // 256×256 matches TiledWidth and TiledHeight in map.mf; PNG is lossless, so the quality
        // value of 100 has no effect.
        Bitmap image = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        image.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
