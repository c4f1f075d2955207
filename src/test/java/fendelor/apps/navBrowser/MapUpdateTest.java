package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import android.net.Uri;

import app.filestore.FileStoreSource;
import app.io.FileJob;
import waypoint.ListState;

import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
public class MapUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A server map held in version 1; the server lists it with map_version0=2: "Karten aktualisieren"
     * in the map manager replaces the stored atlas and level manifests with the server's version 2.
     */
    @Test
    public void updateMapsReplacesAnOlderServerMapWithTheServersVersion() throws Exception {
        writeServerMap("server/net", 2);
        writeServerMap("navbr/net", 1);
        System.setProperty("server", new File(folder.getRoot(), "server").getPath());
        Start start;
        try {
            start = new Start().launch(true, null).closeFirstStartScreens();
        } finally {
            System.clearProperty("server");
        }
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose Karten und mehr").step("tap 330,680").step("choose Karten aktualisieren").step("wait 2");

        File net = new File(Uri.parse(NavBrowser.instance.getDirectory("app")).getPath(), "net");
        for (String manifest : new String[] {"256x256/maps/netz/atlas.mf", "256x256/maps/netz/L0/map.mf"}) {
            assertEquals(start.describe(), read(new File(folder.getRoot(), "server/net/" + manifest)), read(new File(net, manifest)));
        }
        assertTrue(start.describe(), read(new File(net, "256x256/maps/netz/atlas.mf")).contains("MapVersion=2"));
        assertTrue(start.describe(), start.describe().contains("Netz"));
    }

    /**
     * A place database in net/locationdb (where the server's location data is stored): the place
     * search lists it in its directory ("Ortsdaten") and, with it chosen, finds its places by name.
     */
    @Test
    public void aLocationDatabaseIsListedAndSearchedByThePlaceSearch() throws Exception {
        writePlaceDatabase("navbr/net/locationdb/orte", new String[][] {{"Absam", "(47.29;11.50)"}, {"Innsbruck", "(47.26;11.39)"}, {"Innsbruck Hbf", "(47.263;11.401)"}});
        String screen = searchPlaces("Inns");
        assertTrue(screen, screen.contains("Innsbruck Hbf"));
        assertTrue(screen, screen.matches("(?s).*Innsbruck[ \\t]*\n.*"));
        assertFalse(screen, screen.contains("Absam"));
    }

    /** A block of the place database that holds a single place: the search finds it. */
    @Test
    public void aPlaceAloneInItsBlockIsFound() throws Exception {
        writePlaceDatabase("navbr/net/locationdb/orte", new String[][] {{"Innsbruck Hbf", "(47.263;11.401)"}});
        String screen = searchPlaces("Inns");
        assertTrue(screen, screen.contains("Innsbruck Hbf"));
    }

    /**
     * A place database of two blocks: a lookup's places run on into the next block, also after a
     * second lookup in the same database has read another block.
     */
    @Test
    public void aLookupWalksOnIntoTheNextBlockAfterAnotherLookup() throws Exception {
        new Start().launch(true, null).closeFirstStartScreens();
        write("navbr/net/locationdb/orte/X.bin", "Name=Orte\n");
        write("navbr/net/locationdb/orte/0.bin", ints(0, 2, "Ort 3", 0x04200000, "Zell", 0x04400000, 0x04400000));
        write("navbr/net/locationdb/orte/1/1.bin", ints(-1, 3, "Ort 1", 0, "Ort 2", 0, "Ort 3", 0, 0x04400000));
        write("navbr/net/locationdb/orte/1/2.bin", ints(0x04200000, 2, "Ort 4", 0, "Zell", 0, -1));
        Start.push(new File(folder.getRoot(), "navbr"));
        FileStoreSource orte = new FileStoreSource(FileJob.joinPath(NavBrowser.instance.getDirectory("net/locationdb"), "orte"));
        ListState ort = orte.load("Ort");
        orte.load("Zell");
        java.util.List<String> places = new java.util.ArrayList<>();
        while (ort.hasNext()) {
            places.add(ort.next().getKey());
        }
        assertEquals(java.util.List.of("Ort 1", "Ort 2", "Ort 3", "Ort 4"), places);
    }

    /** The place search, with the database "orte" chosen, for the given text: the screen it shows. */
    private String searchPlaces(String text) throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 324,18").step("choose Ortsdaten")
                .step("choose Ortsverzeichnis > orte").step("choose Zur\u00fcck").step("type Ortssuche=" + text).step("wait 3");
        return start.describe();
    }

    /**
     * A place database as FileRecordStore reads a folder of .bin files: X.bin its properties, 0.bin the
     * index (a key and the address of its block, then the address after the last key), 1/1.bin the
     * block of records sorted by key (previous block, count, key and "(lat;lon)" each, next block).
     */
    private void writePlaceDatabase(String root, String[][] places) throws Exception {
        int block = 0x04200000;
        write(root + "/X.bin", "Name=Orte\n");
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(index);
        out.writeInt(0);
        out.writeInt(1);
        out.writeUTF("Innsbruck Hbf");
        out.writeInt(block);
        out.writeInt(block);
        write(root + "/0.bin", index.toByteArray());
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        out = new DataOutputStream(records);
        out.writeInt(-1);
        out.writeInt(places.length);
        for (String[] place : places) {
            out.writeUTF(place[0]);
            out.writeInt(place[1].length());
            out.writeBytes(place[1]);
        }
        out.writeInt(-1);
        write(root + "/1/1.bin", records.toByteArray());
    }

    /** A file of the place database: each number written as an int, each text as a UTF string (in a block, a place: its name, then 0, the length of its empty value). */
    private static byte[] ints(Object... parts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object part : parts) {
            if (part instanceof String) {
                out.writeUTF((String) part);
            } else {
                out.writeInt((Integer) part);
            }
        }
        return bytes.toByteArray();
    }

    /** The server's map list (tile size 256, one map "Netz" in folder netz) and the map's two manifests, in the given version. */
    private void writeServerMap(String root, int version) throws Exception {
        String section = "0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0";
        write(root + "/properties.mf", "tilesize=256\nmaps_group=\nmap_name0=Netz;netz\nmap_version0=" + version
                + "\nmap_refsection0_0=" + section + "\n");
        write(root + "/@files", "filelist\n/256x256/maps/netz/atlas.mf\n/256x256/maps/netz/L0/map.mf\n");
        write(root + "/256x256/maps/netz/atlas.mf", "MapNickName=Netz\nMapVersion=" + version
                + "\nmapType0=Level 0\nmapName0=NetzL0\nDescription=Ausgabe " + version + "\n");
        write(root + "/256x256/maps/netz/L0/map.mf", "MapNickName=NetzL0\nMapVersion=" + version
                + "\nVersion=3\nMapWidth=512\nMapHeight=512\nRefSection0=" + section + "\nMapName=Netz\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\nDescription=Ausgabe " + version + "\n");
    }

    private void write(String name, String text) throws Exception {
        write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    private void write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
