package fendelor.apps.navBrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.atlas.MapDescriptor;
import app.core2.AppRoot;
import app.atlas.OfflineMap;
import app.geo2.Coordinate;
import app.map2.MapboxLayerView;
import app.map4.MapLayer2D;
import app.map4.MapView;
import app.map4.TileMap;
import app.pack.PkHeader;
import app.server.MapServer;
import app.tracksearch.TourPageTest;
import javax.microedition.lcdui.Image;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The MBTiles map opened from the map manager: the tile under a position comes from its rows. */
    @Test
    public void theTileAtAPositionIsDecodedFromTheMbtilesMap() throws Exception {
        Start start = startOnTheMap();
        assertTileAt(start, 47.5, 11.5);
    }

    /** A map with a URL template: a key handed in by a link goes into its tile URLs, and its tiles come from the server. */
    @Test
    public void anOnlineMapTakesItsKeyFromALinkAndItsTilesFromTheServer() throws Exception {
        for (int x = 272; x < 274; x++) {
            for (int y = 177; y < 180; y++) {
                write("server/tiles/9/" + x + "/" + y + ".png", png(9, x, y));
            }
        }
        System.setProperty("server", new File(folder.getRoot(), "server").getPath());
        Start start;
        try {
            start = new Start().launch(true, null).closeFirstStartScreens();
        } finally {
            System.clearProperty("server");
        }
        String base = AppRoot.getInstance().getPropertyOr("baseUrl", null);
        write("navbr/maps/online.garlenix", ("name=Online\nminzoom=9\nmaxzoom=9\nurl=" + base
                + "/tiles/@Z/@X/@Y.png\nkeyTpl=?apikey=@K\nCenterPoint=47.5,11.5\n").getBytes(StandardCharsets.UTF_8));
        open(start, "Online");
        start.step("intent garlenix://addmapkey?map=Online&key=secret42").step("choose Ja");

        MapDescriptor level = ((OfflineMap) NavBrowser.instance.currentMap.getDescriptor()).getMapFile();
        assertEquals(base + "/tiles/9/272/178.png?apikey=secret42", level.getLocalizedTileName(272, 178));
        assertTileAt(start, 47.5, 11.5);
    }

    /**
     * The tile under the position on the shown map's level, through the map view's tile loader
     * over a one-pixel view there, is the one made for that zoom and tile.
     */
    private static void assertTileAt(Start start, double lat, double lon) {
        MapDescriptor level = ((OfflineMap) NavBrowser.instance.currentMap.getDescriptor()).getMapFile();
        int[] pixel = level.toPixels(new Coordinate(lat, lon, 0), new int[2]);
        Image tile = new TileMap(1, 1, true, false, level).fetchTiles(pixel[0], pixel[1], null, false)[0].image;

        int[] rgb = new int[1];
        tile.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        int zoom = level.getZoom();
        int n = 1 << zoom;
        int x = (int) ((lon + 180) / 360 * n);
        int y = (int) ((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * n);
        int expected = colour(zoom, x, y);
        assertEquals(start.describe(), Color.red(expected), Color.red(rgb[0]), 12);
        assertEquals(start.describe(), Color.green(expected), Color.green(rgb[0]), 12);
        assertEquals(start.describe(), Color.blue(expected), Color.blue(rgb[0]), 12);
    }

    /** A vector map with a style opens in the Mapbox GL view, at the map's centre point. */
    @Test
    public void aVectorMapWithAStyleOpensInTheMapboxView() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/maps/vec.garlenix", ("name=Vec\nminzoom=5\nmaxzoom=14\nvector=true\nCenterPoint=47.25,11.75\n"
                + "styleUrl=" + AppRoot.getInstance().getPropertyOr("baseUrl", null) + "/styles/style.json\n").getBytes(StandardCharsets.UTF_8));
        open(start, "Vec");
        MapServer.stop(); // its listening thread would keep port 9000 from the next test's server
        assertEquals(start.describe(), MapboxLayerView.class, NavBrowser.instance.currentMap.getClass());
        assertEquals(47.25, NavBrowser.instance.currentMap.getLocation().getLatitude(), 1e-6);
        assertEquals(11.75, NavBrowser.instance.currentMap.getLocation().getLongitude(), 1e-6);
    }

    /**
     * The packages in a vector map's folder are served to the Mapbox view by the map server on
     * port 9000, also when a package with a short name such as "a.pk2" lies beside them: the
     * tile from the map's package "Alpen.pk2" comes back.
     */
    @Test
    public void theMapServerServesTheTilesOfAVectorMapsPackages() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/maps/alpen.garlenix", ("name=Alpen\nminzoom=5\nmaxzoom=14\nvector=true\nCenterPoint=47.5,11.5\n"
                + "styleUrl=" + AppRoot.getInstance().getPropertyOr("baseUrl", null) + "/styles/style.json\n").getBytes(StandardCharsets.UTF_8));
        PkHeader header = new PkHeader();
        header.id = new byte[16];
        header.timestamp = 1 << 30;
        byte[] tile = {26, 3, 'a', 'b', 'c'};
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("atlas.mf", "BoundingPolygon=11.0,47.0,12.0,47.0,12.0,48.0,11.0,48.0\n".getBytes(StandardCharsets.UTF_8));
        entries.put("vector/10/544/358.pbf", tile);
        TourPageTest.writePackage(new File(folder.getRoot(), "navbr/maps/Alpen/Alpen.pk2"), entries, header);
        TourPageTest.writePackage(new File(folder.getRoot(), "navbr/maps/Alpen/a.pk2"),
                Map.of("atlas.mf", "MapNickName=A\n".getBytes(StandardCharsets.UTF_8)), header);
        open(start, "Alpen");
        URLConnection request = new URL("http://localhost:9000/vector/10/544/358.pbf").openConnection();
        request.setReadTimeout(20000); // a server that takes the connection but never answers fails the test rather than hangs it
        try (InputStream in = request.getInputStream()) {
            assertArrayEquals(start.describe(), tile, in.readAllBytes());
        } finally {
            MapServer.stop(); // its listening thread would keep the next test's start busy
        }
    }

    /**
     * A style kept gzipped in a vector map's package comes from the map server as its text, with
     * its URLs rewritten: the server unpacks it first, so the body it sends is whole.
     */
    @Test
    public void theMapServerServesAGzippedStyleOfAPackageAsText() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/maps/alpen.garlenix", ("name=Alpen\nminzoom=5\nmaxzoom=14\nvector=true\nCenterPoint=47.5,11.5\n"
                + "styleUrl=" + AppRoot.getInstance().getPropertyOr("baseUrl", null) + "/styles/style.json\n").getBytes(StandardCharsets.UTF_8));
        String style = "{\"version\":8,\"name\":\"Alpen\"}";
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write(style.getBytes(StandardCharsets.UTF_8));
        }
        PkHeader header = new PkHeader();
        header.id = new byte[16];
        header.timestamp = 1 << 30;
        TourPageTest.writePackage(new File(folder.getRoot(), "navbr/maps/Alpen/Alpen.pk2"), Map.of("atlas.mf",
                "BoundingPolygon=11.0,47.0,12.0,47.0,12.0,48.0,11.0,48.0\n".getBytes(StandardCharsets.UTF_8),
                "styles/alpen.json", gzipped.toByteArray()), header);
        open(start, "Alpen");
        URLConnection request = new URL("http://localhost:9000/styles/alpen.json").openConnection();
        request.setReadTimeout(20000);
        try (InputStream in = request.getInputStream()) {
            assertEquals(start.describe(), style, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            MapServer.stop();
        }
    }

    /** The map server, stopped and opened again at once, serves the map's package from a new server. */
    @Test
    public void theMapServerOpenedRightAfterItsStopServesAgain() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/maps/alpen.garlenix", ("name=Alpen\nminzoom=5\nmaxzoom=14\nvector=true\nCenterPoint=47.5,11.5\n"
                + "styleUrl=" + AppRoot.getInstance().getPropertyOr("baseUrl", null) + "/styles/style.json\n").getBytes(StandardCharsets.UTF_8));
        PkHeader header = new PkHeader();
        header.id = new byte[16];
        header.timestamp = 1 << 30;
        byte[] tile = {26, 3, 'a', 'b', 'c'};
        TourPageTest.writePackage(new File(folder.getRoot(), "navbr/maps/Alpen/Alpen.pk2"), Map.of("atlas.mf",
                "BoundingPolygon=11.0,47.0,12.0,47.0,12.0,48.0,11.0,48.0\n".getBytes(StandardCharsets.UTF_8),
                "vector/10/544/358.pbf", tile), header);
        open(start, "Alpen");
        String map = MapServer.current.map.getName();
        MapServer.stop();
        MapServer.open(map);
        URLConnection request = new URL("http://localhost:9000/vector/10/544/358.pbf").openConnection();
        request.setReadTimeout(20000);
        try (InputStream in = request.getInputStream()) {
            assertArrayEquals(start.describe(), tile, in.readAllBytes());
        } finally {
            MapServer.stop();
        }
    }

    /** A vector map file in maps/ leaves the map folders beside it listed: the atlas beside it opens. */
    @Test
    public void theMapFoldersBesideAVectorMapFileAreListed() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/maps/vec.garlenix", "name=Vec\nminzoom=5\nmaxzoom=14\nvector=true\nCenterPoint=47.25,11.75\nstyleUrl=http://127.0.0.1:1/style.json\n".getBytes(StandardCharsets.UTF_8));
        write("navbr/maps/Probe/atlas.mf", "MapNickName=Probe\nmapType0=Level 0\nmapName0=ProbeL0\n".getBytes(StandardCharsets.UTF_8));
        write("navbr/maps/Probe/L0/map.mf", ("MapNickName=ProbeL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapName=Probe\nMapPrefix=map\nMapPath=\n"
                + "TiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n").getBytes(StandardCharsets.UTF_8));
        open(start, "Probe");
        assertEquals(start.describe(), "Probe", NavBrowser.instance.currentMap.getMap().nickName);
    }

    /** The quick command "3D Ansicht", put on a hot button, shows the open map's place in the 3D view over the height map. */
    @Test
    public void theThreeDViewCommandOpensTheHeightMapAtTheMapsPlace() throws Exception {
        write("navbr/maps/H3/atlas.mf", "MapNickName=Hoehe\nMapType=3d\nmapType0=Level 0\nmapName0=HoeheL0\n".getBytes(StandardCharsets.UTF_8));
        write("navbr/maps/H3/L0/map.mf", ("MapNickName=HoeheL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapName=Hoehe\nMapPrefix=map\nMapPath=\n"
                + "TiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n").getBytes(StandardCharsets.UTF_8));
        Start start = startOnTheMap();
        Coordinate at = NavBrowser.instance.currentMap.getLocation();
        start.step("tap 20,760").step("tap 333,643").step("choose Schnell-Befehle").step("choose Alle anzeigen")
                .step("choose \u25bc Karten").step("choose 3D Ansicht > Rechts").step("key back").step("key back").step("tap 330,30");
        assertEquals(start.describe(), MapView.MapType.MAP_TYPE_3D, NavBrowser.instance.currentMap.getMapType());
        assertEquals("Hoehe", NavBrowser.instance.currentMap.getMap().nickName);
        assertEquals(at.getLatitude(), NavBrowser.instance.currentMap.getLocation().getLatitude(), 0.01);
        assertEquals(at.getLongitude(), NavBrowser.instance.currentMap.getLocation().getLongitude(), 0.01);
    }

    /** "Karte löschen" in a map's options in the map manager removes the map's folder, and the manager lists it no more. */
    @Test
    public void aMapDeletedInTheManagerLosesItsFiles() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/maps/Probe/atlas.mf", "MapNickName=Probe\nmapType0=Level 0\nmapName0=ProbeL0\n".getBytes(StandardCharsets.UTF_8));
        write("navbr/maps/Probe/L0/map.mf", ("MapNickName=ProbeL0\nVersion=3\nMapWidth=512\nMapHeight=512\nMapName=Probe\n"
                + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapPrefix=map\nMapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n").getBytes(StandardCharsets.UTF_8));
        open(start, "Probe");
        File map = new File(android.net.Uri.parse(NavBrowser.instance.getDirectory("maps")).getPath(), "Probe");
        assertTrue(map.exists());
        start.step("tap 20,760").step("choose Karten und mehr").step("tap 315,720").step("choose Karte löschen").step("choose Löschen");
        assertFalse(map.exists());
        start.step("tap 20,760").step("choose Karten und mehr");
        assertFalse(start.describe(), start.describe().contains("Probe"));
    }

    /** "Cache löschen" in an online map's options in the map manager keeps the map's own file, so the manager still lists it after a restart. */
    @Test
    public void clearingAnOnlineMapsCacheKeepsTheMap() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/maps/loipen.garlenix", "name=Loipen Online\nminzoom=9\nmaxzoom=9\nurl=http://127.0.0.1:1/@Z/@X/@Y.png\nCenterPoint=47.5,11.5\n"
                .getBytes(StandardCharsets.UTF_8));
        open(start, "Loipen Online");
        start.step("tap 20,760").step("choose Karten und mehr").step("tap 330,740").step("choose Cache löschen").step("choose Löschen").step("wait 3");
        assertTrue(new File(android.net.Uri.parse(NavBrowser.instance.getDirectory("maps")).getPath(), "loipen.garlenix").exists());
        start.step("restart").step("tap 20,760").step("choose Karten und mehr");
        assertTrue(start.describe(), start.describe().contains("Loipen Online"));
    }

    /** A position shown on the 2D map is read back from the screen centre, before and after a zoom step. */
    @Test
    public void aPositionShownOnTheMapIsReadBackAtTwoZoomLevels() throws Exception {
        Start start = startOnTheMap();
        MapLayer2D view = (MapLayer2D) NavBrowser.instance.currentMap;
        Coordinate at = new Coordinate(47.3, 11.4, 0);
        String before = ((OfflineMap) NavBrowser.instance.currentMap.getDescriptor()).getMapFile().nickName;
        view.moveToLocation(at);
        assertEquals(47.3, view.getLocation().getLatitude(), 0.003);
        assertEquals(11.4, view.getLocation().getLongitude(), 0.003);

        start.step("pause").step("resume");
        assertNotEquals(before, ((OfflineMap) NavBrowser.instance.currentMap.getDescriptor()).getMapFile().nickName);
        view.moveToLocation(at);
        assertEquals(47.3, view.getLocation().getLatitude(), 0.0015);
        assertEquals(11.4, view.getLocation().getLongitude(), 0.0015);
    }

    /** A first start, then an MBTiles map of 47..48 N, 11..12 E, zooms 9 and 10, opened from the map manager. */
    private Start startOnTheMap() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        File maps = new File(folder.getRoot(), "navbr/maps");
        maps.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(maps, "tirol.mbtiles"), null);
        db.execSQL("create table metadata (name text, value text)");
        db.execSQL("create table tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
        String[][] metadata = {{"name", "Tirol"}, {"format", "png"}, {"bounds", "11.0,47.0,12.0,48.0"}};
        for (String[] pair : metadata) {
            db.execSQL("insert into metadata values (?, ?)", pair);
        }
        for (int zoom = 9; zoom <= 10; zoom++) {
            for (int x = 272 << (zoom - 9); x < 274 << (zoom - 9); x++) {
                for (int y = 177 << (zoom - 9); y < 180 << (zoom - 9); y++) {
                    ContentValues row = new ContentValues();
                    row.put("zoom_level", zoom);
                    row.put("tile_column", x);
                    row.put("tile_row", (1 << zoom) - 1 - y);
                    row.put("tile_data", png(zoom, x, y));
                    db.insert("tiles", null, row);
                }
            }
        }
        db.close();
        open(start, "Tirol");
        return start;
    }

    /** Copies the made files into the program's folder, with the server's (empty) map list, and opens the map. */
    private void open(Start start, String map) throws Exception {
        write("navbr/net/@files", "filelist\n".getBytes(StandardCharsets.UTF_8));
        write("navbr/net/properties.mf", "maps_group=\n".getBytes(StandardCharsets.UTF_8));
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("choose " + map);
    }

    private void write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** A tile in its own colour, from its zoom and position; neighbours differ by 32 in a channel. */
    private static byte[] png(int zoom, int x, int y) {
        Bitmap image = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        image.eraseColor(colour(zoom, x, y));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static int colour(int zoom, int x, int y) {
        return Color.rgb(x % 8 * 32, y % 8 * 32, zoom * 16);
    }
}
