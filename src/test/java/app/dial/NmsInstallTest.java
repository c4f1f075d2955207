package app.dial;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NmsInstallTest {

    /**
     * Without a map position NMS > "Position versenden" refuses to send; with the companion SMS
     * service missing, "NMS-Installation" asks to install it, and "Nein" leaves the program as it
     * was ("Ja" opens the download page and ends the program, which a later test in the same JVM
     * would inherit: the runner shows it).
     */
    @Test
    public void noPositionIsRefusedAndTheMissingServiceIsOffered() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose NMS").step("choose Position versenden");
        assertTrue(start.describe(), start.describe().contains("Keine gültige Position zum Versenden vorhanden!"));
        start.step("choose Ok");

        start.step("tap 20,760").step("choose NMS").step("choose NMS-Installation");
        assertTrue(start.describe(), start.describe().contains("Diese Funktion benötigt das GarlenixService mit SMS-Rechten"));
        start.step("choose Nein");
        assertTrue(start.started.isEmpty());
        assertTrue(Start.mapScreenShown());
    }
}
