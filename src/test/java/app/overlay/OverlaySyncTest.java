/*
 * Sets up a server folder holding one account and its overlay files, plus a local data folder with
 * a stale overlay and a small Probe map, then drives the menus to run the Overlays form's Sync and
 * checks its report, the overlay directory and the form's list. The server folder reaches the
 * program through the "server" system property, which is set only while the program launches. The
 * server is stopped in a finally block, so a failed assertion does not leave it running.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.license.LicenseService;
import app.plugin.InitializablePlugin;
import app.ui3.AppController;
import fendelor.apps.common.AppContext;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaySyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Behind the overlay licence (as OverlayFormTest), the Overlays form's Sync asks for the login
     * (Anmeldung), then fetches the overlay files the account holds on the server and removes the
     * local ones the server lacks; back in the form, the fetched file is listed.
     */
    @Test
    public void syncFetchesTheServersOverlaysAndDropsTheOthers() throws Exception {
        File server = folder.newFolder("server");
        String account = "bert@example.org";
        // The accounts file keeps the SHA-256 digest of "account:password" as 64 lowercase hex
        // digits; BigInteger with signum 1 reads the digest as positive, and %064x pads with
        // zeros, so a digest starting with a zero byte still gives 64 digits.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((account + ":geheim1").getBytes(StandardCharsets.UTF_8));
        write(server, "accounts.properties", "password." + account + "=" + String.format("%064x", new BigInteger(1, hash)) + "\n");
        // The account's copy on the server: a small OpenAir airspace with three points, the file
        // Sync is expected to fetch.
        write(server, "sync/" + account + "/overlays/zones.openair", "AC D\nAN Zone\nAL GND\nAH FL 100\nDP 47:00:00 N 11:00:00 E\nDP 47:10:00 N 11:00:00 E\nDP 47:10:00 N 11:10:00 E\n");
        // A local overlay the server lacks, so Sync is expected to delete it.
        write(folder.getRoot(), "navbr/overlays/old.openair", "AC D\n");
        write(folder.getRoot(), "navbr/net/@files", "filelist\n");
        write(folder.getRoot(), "navbr/net/properties.mf", "maps_group=\n");
        // A one-level map of 512 by 512 pixels in 2 by 2 tiles of 256, whose reference section
        // ties three pixel corners to 48 N 11 E, 48 N 12 E and 47 N 12 E; it is opened before the
        // licence plugins are initialised.
        write(folder.getRoot(), "navbr/maps/Probe/atlas.mf", "MapNickName=Probe\nmapType0=Level 0\nmapName0=ProbeL0\n");
        write(folder.getRoot(), "navbr/maps/Probe/L0/map.mf", "MapNickName=ProbeL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapName=Probe\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n");
        // Set only around launch and cleared in finally, so the property does not stay set for
        // later tests even if launch throws.
        System.setProperty("server", server.getPath());
        Start start;
        try {
            start = new Start().launch(true, null).closeFirstStartScreens();
        } finally {
            System.clearProperty("server");
        }
        try {
            Start.push(new File(folder.getRoot(), "navbr"));
            start.step("tap 20,760").step("choose Karten und mehr").step("choose Probe");
            // Each item of the overlay sub-licence is initialised on the UI thread, and the wait
            // that follows gives that posted work time to run before the menus are used.
            for (InitializablePlugin plugin : LicenseService.SUB_LICENSE_10.getItems()) {
                AppController.runOnUi(plugin::requestInit);
            }
            start.step("wait 1");
            start.step("tap 20,760").step("choose Hilfe").step("choose Overlays").step("choose Sync");
            start.step("type Benutzername=" + account).step("type Passwort=geheim1").step("choose Speichern").step("wait 2");
            String screen = start.describe();
            // The report must name both the fetched and the deleted file and end with the success
            // line; the screen text is the failure message.
            assertTrue(screen, screen.contains("Hole: /zones.openair") && screen.contains("Lösche: /old.openair")
                    && screen.contains("Erfolgreich abgeschlossen."));
            File overlays = new File(AppContext.getApplication().getDirectory("overlays").replace("file://", ""));
            assertEquals("[zones.openair]", java.util.Arrays.toString(overlays.list()));

            start.step("choose Zurück");
            // Back in the form, the fetched file is listed unticked and the deleted one is gone.
            assertTrue(start.describe(), start.describe().contains("[ ] zones.openair"));
            assertFalse(start.describe(), start.describe().contains("old.openair"));
        } finally {
            // Runs even when an assertion above fails.
            start.stopServer();
        }
    }

    /**
     * Creates any missing parent folders, then writes the text as UTF-8, replacing an existing
     * file.
     */
    private static void write(File root, String name, String text) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
