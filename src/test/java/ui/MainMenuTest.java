/*
 * Drives the main menu through Start with screen taps, German menu labels and back keys, then
 * checks the outcome: the browser Intent the help entry fires, a GPS logging setting that must
 * survive Start.restart(), and a command run from a hot button. Each step acts on the screen the
 * previous one left, so their order matters.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.core.AppLog;
import app.core2.AppRoot;
import testing.MidpTestRunner;
import testing.Start;

/** The main menu as the user opens it from the map screen (menu button in the lower left corner). */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

    @Test
    public void helpListOpensTheDocumentationInTheBrowser() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose Hilfe").step("choose Dokumentation & Funktionen");
        // The help choice is the final step, so the last Intent that Start recorded is the one it
        // fired.
        Intent view = start.started.get(start.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://docs.example/wiki/index.php/Hauptseite", String.valueOf(view.getData()));
    }

    @Test
    public void aSettingChangedInItsFormIsStoredAndTakesEffectAfterARestart() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose Einstellungen").step("choose GPS").step("choose ▼ Für Experten")
                .step("choose Gps Protokollierung > Ein").step("key back").step("key back");
        // The restart makes the checks read the stored value and its effect on a fresh start, not
        // the open form's state.
        start.restart();
        assertEquals("true", new AppRoot().getProperty("Nmea Log"));
        assertTrue(AppLog.isNmeaLogOpen());
    }

    @Test
    public void aQuickCommandRunsFromItsHotButton() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        // the right quarter of the Gps row offers its children: quick commands and online help
        start.step("tap 20,760").step("tap 334,720").step("choose Schnell-Befehle").step("choose Rechts")
                .step("key back").step("key back");
        start.step("tap 330,30");
        // describe() is also the failure message, so a failed check shows the screen text.
        assertTrue(start.describe(), start.describe().contains("Gps Management"));
    }
}
