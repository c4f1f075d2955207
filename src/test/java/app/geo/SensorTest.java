package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import javax.microedition.lcdui.DisplayManager;

import testing.MidpTestRunner;
import testing.Start;

/**
 * The device's sensors as the running program receives them (the runner's sensor step): the
 * compass turns the heading the compass rose shows, the barometer gives the altitude when the
 * settings take it from the air pressure, and shaking switches the backlight on.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensorTest {

    private static Start gpsOn(Start start) throws Exception {
        return start.step("tap 20,760").step("choose Gps").step("choose Verbinden");
    }

    /**
     * Compass mode on (as the map turns it on again, HeadingTracker.applyState(true)): a rotation
     * vector of the device pointing east is the heading the compass rose draws.
     */
    @Test
    public void theCompassTurnsTheHeading() throws Exception {
        Start start = gpsOn(new Start().launch(true, null).closeFirstStartScreens());
        HeadingTracker.applyState(true);
        start.step("sensor rotation_vector,0,0,-0.7071068,0.7071068");
        assertEquals(90, HeadingTracker.getDisplayHeading());
    }

    /** With "Höhenwerte ermitteln: Luftdruck", 950 hPa is about 540 m, whatever the GPS says. */
    @Test
    public void thePressureGivesTheAltitude() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose Einstellungen").step("choose GPS")
                .step("choose Höhenwerte ermitteln > Luftdruck").step("choose Zurück").step("choose Zurück");
        gpsOn(start).step("sensor pressure,950").step("gps 47.5,11.5,300");
        assertEquals(540, LocationProvider.current.getLastLocation().getLocation().getAltitude(), 2);
    }

    /** A strong jolt of the device switches the screen's backlight on (its dim wake lock). */
    @Test
    public void shakingSwitchesTheBacklightOn() throws Exception {
        Start start = gpsOn(new Start().launch(true, null).closeFirstStartScreens());
        java.lang.reflect.Field lock = DisplayManager.class.getDeclaredField("dimLock");
        lock.setAccessible(true);
        assertFalse(((PowerManager.WakeLock) lock.get(DisplayManager.instance)).isHeld());
        start.step("sensor linear_acceleration,3,3,3");
        assertTrue(((PowerManager.WakeLock) lock.get(DisplayManager.instance)).isHeld());
    }
}
