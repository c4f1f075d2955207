package fendelor.apps.navBrowser;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.core2.AppRoot;
import fendelor.apps.common.GrantState;
import fendelor.apps.common.TrialTimer;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrialTimerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * With 15 s of the 20-minute trial left (stored "p1185000" when the program starts the trial),
     * a map that needs a content licence shows in demo, its Info the time left; once the time is up it is locked, the
     * expiry is stored, and after a restart no new trial starts.
     */
    @Test
    public void theTrialEndsAfterItsTimeAndStaysOverAfterARestart() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        MapLicenceTest.pushLicensedProbe(folder.getRoot());

        // the trial as the program starts it (NavBrowser.initialize), with 15 s of it left
        TrialTimer.reset();
        AppRoot.getInstance().setProperty("PTIME", "p1185000");
        TrialTimer.start();
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Probe");
        assertSame(start.describe(), GrantState.GRANTED_TEMPORARY, NavBrowser.instance.currentMap.getLock());
        assertTrue(TrialTimer.getRemaining() <= 15000);
        // the demo's Info button: the notice with the time left, and the offer to unlock
        start.step("tap 38,62");
        assertTrue(start.describe(), start.describe().contains("Demo-Restdauer: 0min "));
        assertTrue(start.describe(), start.describe().contains("Jetzt freischalten?"));
        start.step("choose Nein");

        Thread.sleep(TrialTimer.getRemaining() + 1000);
        start.step("tap 180,400");
        assertSame(start.describe(), GrantState.NOT_GRANTED, NavBrowser.instance.currentMap.getLock());
        assertTrue(AppRoot.getInstance().getProperty("PTIME"), AppRoot.getInstance().getProperty("PTIME").startsWith("c"));

        start.restart();
        start.step("tap 20,760").step("choose Karten und mehr").step("choose Probe").step("tap 180,400");
        assertSame(start.describe(), GrantState.NOT_GRANTED, NavBrowser.instance.currentMap.getLock());
    }
}
