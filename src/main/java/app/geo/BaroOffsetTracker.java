package app.geo;

import app.filter.AltitudeFilter;

public class BaroOffsetTracker {


    private int windowSize;
    private long intervalMs;
    private int threshold;

    private long lastCheck;
    private AltitudeFilter altitudeWindow;
    private AltitudeFilter pressureWindow;

    private int counter;
    private int minCount;
    
    public BaroOffsetTracker(int windowSize,long intervalMs,int threshold,int minSamples){
        this.windowSize = windowSize;
        this.intervalMs = intervalMs;
        this.threshold = threshold;
        // Starts the last check one interval in the past, so the first call is not held back by
        // the interval.
        this.lastCheck = System.currentTimeMillis() - intervalMs;
        this.altitudeWindow = new AltitudeFilter(windowSize);
        this.pressureWindow = new AltitudeFilter(windowSize);
        this.minCount = minSamples;
        this.counter = 0;
    }



    /**
     * Samples are taken only once intervalMs has passed and fixType reaches minCount. After
     * windowSize samples the windows are compared, and recalibration is asked for when the squared
     * error is at least threshold; with 2500 that means about 50 m of drift.
     */
    public boolean shouldRecalibrate(int currentAltitude,int originalAltitude,int fixType,BaroCalibration calibration){
          long currentTime = System.currentTimeMillis();
          boolean recalibrate = false;
          if (currentTime - lastCheck < this.intervalMs) {
             // nothing to do yet
             // since minimum check interval has
             // not elapsed
             return recalibrate;
          } else if (fixType < this.minCount) {
             // nothing to do yet the recalibration
             // might update wrong offset, thus it has a
             // minimum sample count that needs to me
             // fulfilled
             return recalibrate;
          }
          int averageBaroAltitude = this.altitudeWindow.smooth(originalAltitude, 1);
          // compute "reference" altitude from the
          // current altitude and the stored accuracy offset
          int offset = calibration.getAccuracy();
          int averageOffset = this.pressureWindow.smooth(currentAltitude + offset, 1);
          this.counter += 1;
          if (this.counter == this.windowSize) {
             this.counter = 0;
             // Resetting lastCheck only at the end of a full window holds the next window off for
             // another interval.
             lastCheck = System.currentTimeMillis();
             int error = averageBaroAltitude - averageOffset;
             int errorScore = error * error;
             if (errorScore >= this.threshold) {
                recalibrate = true;
             }
          }
          return recalibrate;
      }

}
