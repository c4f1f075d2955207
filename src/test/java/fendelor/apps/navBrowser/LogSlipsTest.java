package fendelor.apps.navBrowser;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.net.Uri;
import testing.MidpTestRunner;
import testing.Start;

/** Slips the program wrote into its log (navlog.txt) from the start command. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogSlipsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The main menu's tab headers (a plain blue style, no background image) load no image of no name. */
    @Test
    public void aStartLoadsNoIconOfNoName() throws Exception {
        StartTest.startOnTheMap(folder.getRoot()).step("tap 20,760");
        String log = navlog();
        assertFalse(log, log.contains("\"url\" is null"));
    }

    /** Switching the coordinate form's format with empty fields leaves the plain captions, no error. */
    @Test
    public void switchingTheCoordinateFormatLogsNoError() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 323,18")
                .step("choose Kartenposition mit Koordinaten").step("choose Format > DD.DDDD").step("choose Format > UTM");
        String log = navlog();
        assertFalse(log, log.contains("setLabel"));
    }

    private static String navlog() throws Exception {
        File file = new File(Uri.parse(NavBrowser.instance.getDirectory("app")).getPath(), "navlog.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
