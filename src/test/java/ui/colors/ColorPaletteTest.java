package ui.colors;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.core2.AppRoot;
import testing.MidpTestRunner;
import testing.Start;

/** The colour list of a colour setting (Settings > Track > Farben) with the user's own colours. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPaletteTest {

    /** A user colour deleted with its "x" stays deleted in the stored settings the next start reads. */
    @Test
    public void aDeletedUserColourIsNotStoredAnyMore() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose Einstellungen").step("choose Track").step("choose ▼ Farben")
                .step("choose Magenta").step("choose Neue Farbe").step("type Farbname=Moos").step("choose Speichern");
        start.step("choose x");
        start.restart();
        assertFalse(String.valueOf(new AppRoot().getProperty("color.usercolors")).contains("Moos"));
    }
}
