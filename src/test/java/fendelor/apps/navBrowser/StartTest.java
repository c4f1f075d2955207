package fendelor.apps.navBrowser;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstStartEndsAtTheMapScreenAndALaterStartGoesStraightThere() {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        assertTrue(start.describe(), Start.mapScreenShown());

        start.restart();
        assertTrue(start.describe(), Start.mapScreenShown());
    }
}
