/*
 * Turns a fix's barometric altitude into a corrected altitude by adding a stored offset, and keeps
 * that offset current. updateAltitude asks BaroCalibration whether its offset still holds for the
 * fix; if so it adds the offset, and on a VALID status it lets BaroOffsetTracker compare barometer
 * and GPS averages to request a recalibration. When the offset is stale or a recalibration is
 * requested, applyCalibration smooths ground height from the elevation model, barometer reading
 * and GPS altitude over five samples and stores a new offset. A text listing GPS and barometer
 * heights is appended to the fix's source text.
 */
package app.geo;

import app.elevation.ElevationModel;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.geo2.TextHolder;
import app.ui.PropertyStore;

import app.filter.AltitudeFilter;

public class BaroCorrector {

    private ElevationModel elevationModel;
    private int minSamples;
    private AltitudeFilter altitudeFilter;
    private AltitudeFilter locationFilter;
    private AltitudeFilter accuracyFilter;
    /**
     * Both are static, so the sample count and the recalibration request are shared by every
     * instance of the class.
     */
    private static int sampleCount = 0;
    private static boolean calibrated = false;

    private BaroCalibration calibration;
    private BaroOffsetTracker offsetTracker;
    private PropertyStore sensorSource;
    private long startTime;

    public BaroCorrector(ElevationModel elevationModel,
            PropertyStore sensorSource) {
        // Defaults: hard limits of 100000 in distance and 72000000 ms (20 hours) in age, with
        // warnings at 80 percent of each.
        this(elevationModel, sensorSource, 100000,
                72000000L, 0.8F);
    }

    public BaroCorrector(ElevationModel elevationModel,
            PropertyStore sensorSource,
            int cacheDist, long cacheAge, float warningProportion) {
        this.elevationModel = elevationModel;
        altitudeFilter = new AltitudeFilter(5);
        locationFilter = new AltitudeFilter(5);
        accuracyFilter = new AltitudeFilter(5);
        this.sensorSource = sensorSource;
        this.calibration = BaroCalibration.create(sensorSource, cacheDist,
                cacheAge,
                warningProportion);
        this.minSamples = 4;
        // Checks at most every 900000 ms over windows of 5 samples; a squared error of 2500 or
        // more, that is an error of at least 50, asks for recalibration.
        this.offsetTracker = new BaroOffsetTracker(5,
                900000L,
                2500,
                4);
    }

    /*
     * takes the current fix that is supposed to have precision from other
     * sources than barometers and checks whether or not a corrector value for
     * the altitude from the barometers is outstanding or not
     */
    private void applyCalibration(GpsFix fix) {
        Integer baroReadings = fix.getPressureAltitude();
        int currentAltitude = (int) fix.getLocation().getAltitude();
        if (baroReadings != null) {
            int groundAltitude = getGroundHeight(fix);
            if (groundAltitude >= 0) {
                // Each filter gets one sample per call. After five samples the offset is smoothed
                // ground height minus smoothed barometer reading, e.g. 500 − 480 = 20, and the
                // accuracy is ground minus GPS, e.g. 500 − 510 = −10.
                int avLoc = locationFilter.smooth(groundAltitude, 1);
                int avBaro = altitudeFilter.smooth(baroReadings, 1);
                int avCalib = accuracyFilter.smooth(currentAltitude, 1);
                sampleCount++;
                // Resetting minSamples, startTime and the request flag ends the recalibration
                // phase, so updateAltitude waits again for a stale status or a new request.
                if (sampleCount == 5) {
                    calibration.calibrate(fix, avLoc - avBaro, avLoc - avCalib);
                    calibration.save(sensorSource);
                    minSamples = 4;
                    sampleCount = 0;
                    startTime = 0;
                    calibrated = false;
                }
            }
        }
    }

    private int getGroundHeight(GpsFix fix) {
        ElevationModel geoSource = this.elevationModel;
        Coordinate loc = fix.getLocation();
        if (geoSource != null && loc != null) {
            try {
                int val[] = geoSource.getElevationAndDelta(loc);
                int height = val[0];
                int accuracy = val[1];
                // The elevation is used when the fix has no positive altitude or the model's delta
                // is below 40; otherwise, and on any exception, −1 comes back, which
                // applyCalibration skips just as it skips any negative height.
                if (loc.getAltitude() <= 0 || accuracy < 40) {
                    return height;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /*
     * takes the current fix that is supposed to have precision from other
     * sources than barometers, checks whether or not a corrector value for the
     * altitude value from the barometers is outstanding or not and updates the
     * altitude with the corrected value.
     */
    public void updateAltitude(GpsFix fix) {
        Coordinate loc = fix.getLocation();
        Integer baroReadings = fix.getPressureAltitude();
        if (baroReadings == null) {
            return;
        }
        int originalAltitude = baroReadings;
        String txt = "";
        // For this one satellite count the GPS height is shown as dashes instead of the location's
        // altitude.
        if (fix.getSatelliteCount() == 131072) {
            txt += "\n \n --- Barometer Test Infos ---- \n" + "\n GPS H\u00f6he: ---";
        } else {
            txt += "\n \n --- Barometer Test Infos ---- \n\n GPS H\u00f6he: " + (int) loc.getAltitude();
        }
        BaroCalibration.Validity validity = this.calibration.getStatus(fix);
        int fixType = fix.getStatus();
        if (validity == BaroCalibration.Validity.VALID
                || validity == BaroCalibration.Validity.ALMOSTINVALID) {
            // barometer is available and calibration is not at least almost
            // expired
            originalAltitude = this.calibration.getOffset()
                    + baroReadings.intValue();
            // Only a fully valid offset is checked against GPS, and the tracker's answer
            // overwrites the shared request flag.
            if (validity == BaroCalibration.Validity.VALID) {
                int currentAltitude = (int) loc.getAltitude();
                calibrated = this.offsetTracker.shouldRecalibrate(
                        currentAltitude, originalAltitude, fixType,
                        this.calibration);
            }
        }
        if (validity == BaroCalibration.Validity.ALMOSTINVALID
                || validity == BaroCalibration.Validity.INVALID
                || calibrated) {
            // startTime marks when the current recalibration phase began; once more than 300000 ms
            // (five minutes) have passed, the required fix status drops from 4 to 3, so a weaker
            // fix is accepted for calibration.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            } else {
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed > 300000) {
                    minSamples = 3;
                }
            }
            if (fixType >= minSamples) {
                applyCalibration(fix);
            }
        }
        // Written even without a usable offset, in which case the location altitude becomes the
        // raw barometer reading.
        loc.setAltitude(originalAltitude);
        txt += "\n H\u00f6he (Baro): " + (int) loc.getAltitude();
        TextHolder srcTxt = fix.getSource();
        txt = srcTxt.getText() + txt + this.calibration.getText();
        srcTxt.setText(txt);
    }

}
