/*
 * Drives the account screens against a server folder whose path is given to the app as the
 * "server" system property, set only while the app launches. The tests cover four flows: creating
 * an account and logging in with the password the server writes to a mail file, a two-way track
 * sync, uploading a track whose name has a non-Latin-1 letter, and uploading a recording once it
 * has been stopped. Accounts are seeded by writing accounts.properties with the hex SHA-256 of
 * "email:password". Each test stops the server in a finally block.
 */
package app.login;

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

import fendelor.apps.common.AppContext;
import settings.AppSettings;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSyncTest {

    /**
     * A small track file with CRLF line ends: a header with two coordinate pairs, an activity
     * type, then two four-value points after --start--; replacing "47.3" with "47.2" gives a
     * second track that differs only in its latitudes (47.20, 47.21).
     */
    private static final String TRACK = "[track]\r\n(47.30,11.50)\r\n(47.31,11.51)\r\nactivityType=0\r\n--start--\r\n"
            + "(47.30,11.50,700.0,0)\r\n(47.31,11.51,800.0,0)\r\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Settings > Mein Konto: "Konto erstellen" creates the account on the server, which mails its
     * password; a wrong password is refused with the server's message and leaves the account
     * logged out, the mailed one logs in (Passwort ändern, Abmelden and the sync options shown).
     */
    @Test
    public void anAccountCreatedLogsInWithTheMailedPasswordOnly() throws Exception {
        File server = folder.newFolder("server");
        Start start = launch(server);
        try {
            start.step("tap 20,760").step("choose Einstellungen").step("choose Mein Konto");
            start.step("type Email=anna@example.org").step("choose Konto erstellen").step("choose Konto erstellen");
            assertTrue(start.describe(), start.describe().contains("Dein Konto wurde angelegt"));
            // The server writes the mailed password into mail/<email>.txt under its folder.
            String mail = new String(Files.readAllBytes(new File(server, "mail/anna@example.org.txt").toPath()), StandardCharsets.UTF_8);
            // Adding 10 skips the ten characters of "Passwort: ", and trim drops the line end that
            // follows the password.
            String password = mail.substring(mail.indexOf("Passwort: ") + 10).trim();

            start.step("choose Ok").step("choose Weiter").step("type Passwort=falsch").step("choose Anmelden");
            assertTrue(start.describe(), start.describe().contains("Anmeldung fehlgeschlagen: E-Mail oder Passwort falsch."));
            // A refused login must leave the settings unauthenticated, not half logged in.
            assertFalse(AppSettings.instance.isAuthenticated());

            start.step("choose Ok").step("choose Weiter").step("type Passwort=" + password).step("choose Anmelden");
            String screen = start.describe();
            // Only a logged-in account shows both the Abmelden button and the sync options.
            assertTrue(screen, screen.contains("button Abmelden") && screen.contains("Tracks synchronisieren"));
            assertTrue(AppSettings.instance.isAuthenticated());
        } finally {
            start.stopServer();
        }
    }

    /**
     * Logged in, "Jetzt synchronisieren" sends the tracks folder's file to the server and fetches
     * the file the server holds; the next sync finds the server's list equal to the folder.
     */
    @Test
    public void syncNowUploadsATrackAndFetchesTheServersTrack() throws Exception {
        File server = folder.newFolder("server");
        String account = "bert@example.org";
        // The stored secret is the SHA-256 of "email:geheim1", the pair the login steps below
        // enter.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((account + ":geheim1").getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive, and %064x pads it to 64 hex
        // digits, so leading zero bytes are kept.
        write(server, "accounts.properties", "password." + account + "=" + String.format("%064x", new BigInteger(1, hash)) + "\n");
        // The server already holds alm.trk, so the sync has a file to fetch.
        write(server, "sync/" + account + "/tracks/alm.trk", TRACK);
        // The local tour.trk has changed latitudes, so it cannot be mistaken for the server's
        // alm.trk.
        write(folder.getRoot(), "navbr/tracks/tour.trk", TRACK.replace("47.3", "47.2"));
        Start start = launch(server);
        try {
            Start.push(new File(folder.getRoot(), "navbr"));
            start.step("tap 20,760").step("choose Einstellungen").step("choose Mein Konto").step("type Email=" + account)
                    .step("choose Weiter").step("type Passwort=geheim1").step("choose Anmelden");
            start.step("choose ▼ Erweitert").step("choose Jetzt synchronisieren");
            String screen = start.describe();
            // One sync must both send the local file and fetch the server's file.
            assertTrue(screen, screen.contains("Sende: /tour.trk") && screen.contains("Hole: /alm.trk"));
            assertEquals(TRACK.replace("47.3", "47.2"), read(new File(server, "sync/" + account + "/tracks/tour.trk")));
            File tracks = new File(AppContext.getApplication().getDirectory("tracks").replace("file://", ""));
            assertEquals(TRACK, read(new File(tracks, "alm.trk")));

            // A second sync after both copies match must find nothing to transfer.
            start.step("choose Zurück").step("choose Jetzt synchronisieren");
            assertTrue(start.describe(), start.describe().contains("tracks: Alles aktuell"));
        } finally {
            start.stopServer();
        }
    }

    /** A track whose name has a letter outside Latin-1 reaches the server under its own name. */
    @Test
    public void syncNowUploadsATrackUnderItsOwnName() throws Exception {
        File server = folder.newFolder("server");
        String account = "bert@example.org";
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((account + ":geheim1").getBytes(StandardCharsets.UTF_8));
        write(server, "accounts.properties", "password." + account + "=" + String.format("%064x", new BigInteger(1, hash)) + "\n");
        // Ł lies outside Latin-1, so the name survives only if it is encoded without loss on the
        // way to the server.
        write(folder.getRoot(), "navbr/tracks/Łeba.trk", TRACK);
        Start start = launch(server);
        try {
            Start.push(new File(folder.getRoot(), "navbr"));
            start.step("tap 20,760").step("choose Einstellungen").step("choose Mein Konto").step("type Email=" + account)
                    .step("choose Weiter").step("type Passwort=geheim1").step("choose Anmelden");
            start.step("choose ▼ Erweitert").step("choose Jetzt synchronisieren");
            assertEquals(TRACK, read(new File(server, "sync/" + account + "/tracks/Łeba.trk")));
        } finally {
            start.stopServer();
        }
    }

    /** Logged in, a recording stopped is uploaded as the file it was saved as, not before. */
    @Test
    public void aStoppedRecordingIsUploadedAfterItIsSaved() throws Exception {
        File server = folder.newFolder("server");
        String account = "bert@example.org";
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((account + ":geheim1").getBytes(StandardCharsets.UTF_8));
        write(server, "accounts.properties", "password." + account + "=" + String.format("%064x", new BigInteger(1, hash)) + "\n");
        // The property is set only across startOnTheMap and cleared in finally, even if the start
        // throws.
        System.setProperty("server", server.getPath());
        Start start;
        try {
            start = fendelor.apps.navBrowser.StartTest.startOnTheMap(folder.getRoot());
        } finally {
            System.clearProperty("server");
        }
        try {
            start.step("tap 20,760").step("choose Einstellungen").step("choose Mein Konto").step("type Email=" + account)
                    .step("choose Weiter").step("type Passwort=geheim1").step("choose Anmelden").step("key back").step("key back");
            // Connecting the GPS and feeding a first fix lets the recording start with a position.
            start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.5,600");
            start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen");
            start.step("type Track-Name eingeben=Abendrunde").step("choose Start");
            // The fixes step 0.0002 degrees in latitude and longitude and 10 upward each; the wait
            // after Stop gives time for the save and the upload.
            start.step("gps 47.5002,11.5002,610").step("gps 47.5004,11.5004,620").step("gps 47.5006,11.5006,630")
                    .step("choose Stop").step("wait 3");
            File tracks = new File(AppContext.getApplication().getDirectory("tracks").replace("file://", ""));
            String local = read(new File(tracks, "Abendrunde.trk"));
            // The saved file must hold the recorded points after its --start-- line.
            assertTrue(local, local.contains("--start--\r\n(47.500"));
            // The server copy must equal the file as saved, which shows the upload came after the
            // save.
            assertEquals(local, read(new File(server, "sync/" + account + "/tracks/Abendrunde.trk")));
        } finally {
            start.stopServer();
        }
    }

    /**
     * Launches the app with the server folder set only for the launch, and clears the property in
     * finally.
     */
    private static Start launch(File server) {
        System.setProperty("server", server.getPath());
        try {
            return new Start().launch(true, null).closeFirstStartScreens();
        } finally {
            System.clearProperty("server");
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Creates any missing parent folders first, so nested names such as
     * sync/<email>/tracks/alm.trk can be written.
     */
    private static void write(File root, String name, String text) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
