/*
 * Six tiles of one blank PNG are laid out in a server folder, and the program is launched while
 * the "server" property points there. The test then writes an online map file that uses the
 * `baseUrl` read after the launch, copies the program's folder in with `Start.push` and opens the
 * map. Showing the map fills the tile cache under maps/9 with .npg files. "Karte löschen:Bereich"
 * over a rectangle picked by two taps must then remove a tile inside it and keep one outside it.
 */
package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import app.core2.AppRoot;
import app.map4.MapLayer2D;
import javax.microedition.lcdui.Graphics;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapAreaTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An online map's tiles, cached while it is shown, are removed from the tile cache by
     * "Karte löschen:Bereich" over a rectangle picked with two taps.
     */
    @Test
    public void theTilesOfAPickedAreaAreDeletedFromTheTileCache() throws Exception {
        Bitmap image = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] png = bytes.toByteArray();
        // Columns 272 and 273 times rows 177 to 179 make six tiles at zoom 9.
        for (int x = 272; x < 274; x++) {
            for (int y = 177; y < 180; y++) {
                write("server/tiles/9/" + x + "/" + y + ".png", png);
            }
        }
        // The property is set only around the launch, and `finally` clears it even if the launch
        // throws, so later tests do not see it.
        System.setProperty("server", new File(folder.getRoot(), "server").getPath());
        Start start;
        try {
            start = new Start().launch(true, null).closeFirstStartScreens();
        } finally {
            System.clearProperty("server");
        }
        String base = AppRoot.getInstance().getPropertyOr("baseUrl", null);
        // Min and max zoom are both 9, so only the zoom-9 tiles written above are asked for
        // through the @Z/@X/@Y template.
        write("navbr/maps/online.garlenix", ("name=Online\nminzoom=9\nmaxzoom=9\nurl=" + base
                + "/tiles/@Z/@X/@Y.png\nCenterPoint=47.5,11.5\n").getBytes(StandardCharsets.UTF_8));
        write("navbr/net/@files", "filelist\n".getBytes(StandardCharsets.UTF_8));
        write("navbr/net/properties.mf", "maps_group=\n".getBytes(StandardCharsets.UTF_8));
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Online");

        File cache = new File(Uri.parse(NavBrowser.instance.getDirectory("app")).getPath(), "maps/9");
        // Tile 272/178 is expected inside the picked rectangle, and 273/177 outside it.
        File tile = new File(cache, "272/178.npg");
        File outside = new File(cache, "273/177.npg");
        // Both tiles must be in the cache before the delete, or the checks below would prove
        // nothing.
        assertTrue(Start.files(), tile.exists() && outside.exists());

        // The two taps at 60,150 and 300,550 are the rectangle's corners.
        start.step("tap 20,760").step("choose SPEICHERN").step("choose Karte l\u00f6schen:Bereich")
                .step("tap 60,150").step("tap 300,550");
        // the map painted with the rectangle and its buttons
        Bitmap frame = Bitmap.createBitmap(360, 780, Bitmap.Config.ARGB_8888);
        ((MapLayer2D) NavBrowser.instance.currentMap).paintBackground(new Graphics(new Canvas(frame), 360, 780));
        // "Löschen" stands centred in the rectangle, just above its middle
        start.step("tap 180,335").step("tap 230,294").step("wait 2");

        assertTrue(start.describe(), start.describe().contains("Kacheln im Bereich wurden gel\u00f6scht!"));
        // The tile inside is gone, while the one outside the rectangle stays.
        assertEquals(Start.files(), false, tile.exists());
        assertTrue(Start.files(), outside.exists());
    }

    /**
     * Paths here are under the temporary root, not the app folder; `Start.push` copies the navbr
     * part over.
     */
    private void write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
