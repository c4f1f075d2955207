/*
 * A flick is sent as raw touch events to the activity's window, and the map is expected to keep
 * moving with the flick's speed after the finger lifts.
 */
package fendelor.apps.navBrowser;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.geo2.Coordinate;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFlingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A flick up and left carries the Probe map on south-east, the way it was moved, not to its northern edge. */
    @Test
    public void aFlickCarriesTheMapOnTheWayItWasMoved() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        View root = start.activity().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // The flick begins at 180,400.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 180, 400, 0));
        // Each of the five moves comes 20 ms after the one before and lies 16 px further left and
        // 20 px further up, so i = 5 reaches 100,300.
        for (int i = 1; i <= 5; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 180 - 16 * i, 400 - 20 * i, 0));
        // The lift is at the last move's point, so the flick's speed comes from the moves before
        // it.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 100, 300, 0));
        start.step("wait 2");
        Coordinate at = NavBrowser.instance.getTrackView().getLocation();
        // Moving the finger up and left should bring a place south-east of the start into the
        // centre.
        assertTrue(start.describe(), at.getLatitude() < 47.35 && at.getLongitude() > 11.6);
    }
}
