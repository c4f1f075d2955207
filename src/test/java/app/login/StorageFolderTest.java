package app.login;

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

import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageFolderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Logged in, "Garlenix Speicher und Hardware" shows the folder as file:///tmp/..., and choosing
     * the folder in use ("SD Karte") is a cancel: no restart prompt.
     */
    @Test
    public void theFolderInUseIsShownAsAFileUrlAndChoosingItAgainChangesNothing() throws Exception {
        File server = folder.newFolder("server");
        String account = "bert@example.org";
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((account + ":geheim1").getBytes(StandardCharsets.UTF_8));
        // The password entry is the SHA-256 of "email:geheim1" as 64 hex digits, so the Anmelden
        // step below succeeds.
        Files.write(new File(server, "accounts.properties").toPath(), ("password." + account + "=" + String.format("%064x", new BigInteger(1, hash)) + "\n").getBytes(StandardCharsets.UTF_8));
        // The server path is set only while the app launches and is cleared in finally, even if
        // the launch fails.
        System.setProperty("server", server.getPath());
        Start start;
        try {
            start = new Start().launch(true, null).closeFirstStartScreens();
        } finally {
            System.clearProperty("server");
        }
        try {
            start.step("tap 20,760").step("choose Einstellungen").step("choose Mein Konto").step("type Email=" + account)
                    .step("choose Weiter").step("type Passwort=geheim1").step("choose Anmelden").step("key back").step("key back");
            start.step("tap 20,760").step("choose Einstellungen").step("choose Garlenix Speicher und Hardware");
            assertTrue(start.describe(), start.describe().contains("= file:///"));
            start.step("choose ...").step("choose SD Karte");
            String screen = start.describe();
            // No "Neustart" means no restart prompt appeared, and "Anwendungs Verzeichnis" shows
            // the storage screen is still up.
            assertFalse(screen, screen.contains("Neustart"));
            assertTrue(screen, screen.contains("Anwendungs Verzeichnis"));
        } finally {
            // The server is stopped even when an assertion fails.
            start.stopServer();
        }
    }
}
