package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.geo2.Coordinate;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gps, "Verbinden" starts the foreground location service with its notification, and a fix
     * from the platform's location manager moves the map there; GPS that was on is on again after
     * a restart, so the next fix moves the map too.
     */
    @Test
    public void gpsSwitchedOnFromTheMenuMovesTheMapAndIsOnAgainAfterARestart() throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.6,11.6,300");
        assertCentre(47.6, 11.6);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("garlenix_channel", shown.getChannelId());

        start.restart();
        start.step("gps 47.7,11.7,300");
        assertCentre(47.7, 11.7);
        start.step("tap 20,760").step("choose Gps");
        assertTrue(start.describe(), start.describe().contains("Trennen"));
    }

    private static void assertCentre(double latitude, double longitude) {
        Coordinate centre = NavBrowser.instance.getTrackView().getLocation();
        assertEquals(latitude, centre.getLatitude(), 0.001);
        assertEquals(longitude, centre.getLongitude(), 0.001);
    }
}
