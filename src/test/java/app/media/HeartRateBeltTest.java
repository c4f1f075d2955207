package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeartRateBeltTest {

    /**
     * TRACK, "Track aufzeichnen", with the background location allowed: ticking the heart-rate
     * belt opens the device search, whose ANT+ access finds the plugin missing and offers its
     * install; Abbrechen starts nothing, a second try's Ja opens the plugin's page in the store.
     */
    @Test
    public void pairingABeltWithoutTheAntPluginOffersItsInstall() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose TRACK").step("choose Track aufzeichnen");
        start.step("choose Jetzt Berechtigung ändern").step("allow");
        assertTrue(start.describe(), start.describe().contains("<Pulsgurt nicht gekoppelt>"));

        start.step("tap 24,213");
        String shown = start.describe();
        assertTrue(shown, shown.contains("Suche nach Geräten..."));
        assertTrue(shown, shown.contains("Fehlende Abhängigkeit"));
        assertTrue(shown, shown.contains("(\"com.dsi.ant.plugins.antplus\")"));
        int started = start.started.size();
        start.step("choose Abbrechen");
        assertEquals(started, start.started.size());

        start.step("choose Zurück").step("tap 24,213").step("choose Ja");
        Intent store = start.started.get(start.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dsi.ant.plugins.antplus", String.valueOf(store.getData()));
        assertTrue(start.describe(), start.describe().contains("<Pulsgurt nicht gekoppelt>"));
    }
}
