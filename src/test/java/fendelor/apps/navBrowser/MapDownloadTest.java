package fendelor.apps.navBrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.core2.AppRoot;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
public class MapDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A garlenix:// link to an MBTiles package on the server: it arrives in maps/ and the map manager lists it. */
    @Test
    public void aPackageFromALinkArrivesInTheMapsFolderAndIsListed() throws Exception {
        File served = mbtiles("server/shop/alpen.mbtiles");
        Start start = startWithTheServer();
        start.step("intent " + link("shop/alpen.mbtiles")).step("wait 3");

        assertArrayEquals(start.describe(), Files.readAllBytes(served.toPath()), Files.readAllBytes(inMaps("alpen.mbtiles").toPath()));
        start.step("tap 20,760").step("choose Karten und mehr");
        assertTrue(start.describe(), start.describe().matches("(?s).*\\n\\s*Alpen\\n.*"));
    }

    /**
     * A download broken off half-way is cancelled, listed under "Unvollständige Downloads", and
     * resumed from there: the server's marker lets only a resumed (Range) request get the rest.
     */
    @Test
    public void aDownloadBrokenOffIsListedAndResumedToTheWholeFile() throws Exception {
        File served = mbtiles("server/shop/alpen.mbtiles");
        write("server/shop/alpen.mbtiles.cut", new byte[0]);
        Start start = startWithTheServer();
        start.step("intent " + link("shop/alpen.mbtiles")).step("choose Abbrechen").step("choose Ok");
        assertFalse(inMaps("alpen.mbtiles").exists());
        assertTrue(inMaps("alpen.mbtiles.temp").length() < served.length());

        start.step("tap 20,760").step("tap 148,576").step("choose Unvollst\u00e4ndige Downloads");
        assertTrue(start.describe(), start.describe().contains("alpen.mbtiles"));
        start.step("choose >>");

        assertArrayEquals(start.describe(), Files.readAllBytes(served.toPath()), Files.readAllBytes(inMaps("alpen.mbtiles").toPath()));
        assertTrue(start.describe(), start.describe().contains("Keine unvollst\u00e4ndigen Downloads gefunden"));
    }

    /** A first start with the made server folder, and the (empty) map list of the program's folder. */
    private Start startWithTheServer() throws Exception {
        System.setProperty("server", new File(folder.getRoot(), "server").getPath());
        Start start;
        try {
            start = new Start().launch(true, null).closeFirstStartScreens();
        } finally {
            System.clearProperty("server");
        }
        write("navbr/net/@files", "filelist\n".getBytes(StandardCharsets.UTF_8));
        write("navbr/net/properties.mf", "maps_group=\n".getBytes(StandardCharsets.UTF_8));
        Start.push(new File(folder.getRoot(), "navbr"));
        return start;
    }

    /** The garlenix:// link to a path on the stand-in server (its http base URL with the link scheme). */
    private static String link(String path) {
        return AppRoot.getInstance().getPropertyOr("baseUrl", null).replaceFirst("^http", "garlenix") + "/" + path;
    }

    private static File inMaps(String name) {
        return new File(Uri.parse(NavBrowser.instance.getDirectory("maps")).getPath(), name);
    }

    /** An MBTiles map "Alpen" of 47..48 N, 11..12 E, with 20 tiles of random bytes (over 100 kB). */
    private File mbtiles(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table metadata (name text, value text)");
        db.execSQL("create table tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
        String[][] metadata = {{"name", "Alpen"}, {"format", "png"}, {"bounds", "11.0,47.0,12.0,48.0"}};
        for (String[] pair : metadata) {
            db.execSQL("insert into metadata values (?, ?)", pair);
        }
        Random random = new Random(7);
        for (int i = 0; i < 20; i++) {
            byte[] tile = new byte[5000];
            random.nextBytes(tile);
            ContentValues row = new ContentValues();
            row.put("zoom_level", 9);
            row.put("tile_column", 272 + i % 2);
            row.put("tile_row", 330 + i / 2);
            row.put("tile_data", tile);
            db.insert("tiles", null, row);
        }
        db.close();
        return file;
    }

    private void write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
