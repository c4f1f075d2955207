package app.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.geo.LocationProvider;
import app.geo2.GpsFix;
import testing.MidpTestRunner;
import testing.Start;

/**
 * NMEA as the program reads it on Android: the platform's fix carries the receiver's sentences in
 * its JSR-179 extra, GpsTracker hands them to its NmeaReader, and the parsed GGA/RMC values
 * (satellites, speed, course) go with the fix to the program's listeners; a sentence whose
 * checksum does not match is dropped.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NmeaTest {

    private static final String GGA = "$GPGGA,123519,4730.000,N,01130.000,E,1,07,0.9,545.4,M,46.9,M,,*";
    private static final String RMC = "$GPRMC,123519,A,4730.000,N,01130.000,E,022.4,084.4,230394,003.1,W,A*";

    @Test
    public void sentencesGoWithTheFixAndABadChecksumIsDropped() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden");

        fix(start, GGA + "48\r\n" + RMC + "07\r\n");
        GpsFix fix = LocationProvider.current.getLastLocation();
        assertEquals(47.5, fix.getLocation().getLatitude(), 1e-6);
        assertNotEquals(7, fix.getFixType());

        fix(start, GGA + "49\r\n" + RMC + "06\r\n");
        fix = LocationProvider.current.getLastLocation();
        assertEquals(7, fix.getFixType());
        assertEquals(22.4 * 0.5144, fix.getSpeed(), 0.01);
        assertEquals(84.4, fix.getBearing(), 0.01);
    }

    /** A last sentence cut off in its checksum is dropped; the fix and the other sentence stay. */
    @Test
    public void aSentenceCutOffInItsChecksumIsDropped() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden");

        fix(start, GGA + "49\r\n" + RMC + "0");
        GpsFix fix = LocationProvider.current.getLastLocation();
        assertEquals(47.5, fix.getLocation().getLatitude(), 1e-6);
        assertEquals(7, fix.getFixType());
    }

    /** A fix without sentences after one with them is a new fix: the fix reported before keeps its place. */
    @Test
    public void aFixWithoutSentencesLeavesTheFixBeforeAsItWas() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden");

        fix(start, GGA + "49\r\n" + RMC + "06\r\n");
        GpsFix first = LocationProvider.current.getLastLocation();
        start.step("gps 47.6,11.6,300");
        assertEquals(47.6, LocationProvider.current.getLastLocation().getLocation().getLatitude(), 1e-4);
        assertEquals(47.5, first.getLocation().getLatitude(), 1e-6);
    }

    /** A platform fix at 47.5 N 11.5 E from 8 satellites, with the given sentences. */
    private static void fix(Start start, String nmea) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        extras.putString("application/X-jsr179-location-nmea", nmea);
        location.setExtras(extras);
        location.setLatitude(47.5);
        location.setLongitude(11.5);
        location.setAltitude(300);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(location);
        start.settle(5);
    }
}
