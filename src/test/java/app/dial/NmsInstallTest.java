package app.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
     * service missing, "NMS-Installation" asks to install it and "Ja" opens its download page.
     */
    @Test
    public void noPositionIsRefusedAndTheMissingServiceOpensItsDownloadPage() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose NMS").step("choose Position versenden");
        assertTrue(start.describe(), start.describe().contains("Keine gültige Position zum Versenden vorhanden!"));
        start.step("choose Ok");

        start.step("tap 20,760").step("choose NMS").step("choose NMS-Installation").step("choose Ja");
        Intent page = start.started.get(start.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://mapvendor.example/downloads/service2/", page.getDataString());
        assertTrue(start.activity().isFinishing());
    }
}
