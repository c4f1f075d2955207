/*
 * Keeps one barometer altitude offset together with where and when it was taken, and judges
 * whether it still holds for a new GPS fix by its age and its distance from the calibration point.
 * create reads a saved record from the property store, calibrate replaces it with fresh values,
 * and save writes it back under the same key, so a calibration survives a restart. getStatus
 * reuses a VALID result for several calls before evaluating again, and getText joins the offset
 * and status lines for display.
 */
package app.geo;

import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.ui.PropertyStore;

public class BaroCalibration {

    /**
     * VALID means both limits are met, ALMOSTINVALID that a warning limit is passed, and INVALID
     * that a hard limit is passed or no calibration exists.
     */
    public static enum Validity {
        VALID, ALMOSTINVALID, INVALID
    };
    private Coordinate calibrationLocation;
    private int offset;
    private long timestamp;
    /**
     * Counts getStatus calls answered from the cached status; create and calibrate set it back to
     * zero.
     */
    private int samplesUsed;
    private Validity status;
    /**
     * Ground height minus GPS altitude at calibration time, handed out through getAccuracy.
     */
    private int accuracy;

    private int maxDistance;
    private long maxAge;

    private int distanceWarn;
    private long warnAge;

    private String offsetText;
    private String statusText;
    
   private BaroCalibration(){}

    /**
     * Hard limits are tested before warning limits, and age before distance. With maxAge 72000000
     * ms and proportion 0.8, warnAge is 57600000, so an age of 60000000 ms gives ALMOSTINVALID. No
     * location or a zero timestamp gives INVALID.
     */
    private Validity evaluateStatus(GpsFix fix) {
      if (this.calibrationLocation != null
            && this.timestamp != 0) {
         long now = System.currentTimeMillis();
         Coordinate loc = fix.getLocation();
         long ageDiff = now - this.timestamp;
         double distDiff = loc.greatCircleDistance(this.calibrationLocation);
         if (ageDiff > this.maxAge) {
            statusText = "\n Status: Ung\u00fcltig: wird kalibriert";
            return Validity.INVALID;
         } else if (distDiff > this.maxDistance) {
            statusText = "\n Status: Ung\u00fcltig: wird kalibriert";
            return Validity.INVALID;
         } else if (ageDiff > this.warnAge) {
            statusText = "\n Status: Halbg\u00fcltig: Wird kalibriert";
            return Validity.ALMOSTINVALID;
         } else if (distDiff > this.distanceWarn) {
            statusText = "\n Status: Halbg\u00fcltig: Wird kalibrier";
            return Validity.ALMOSTINVALID;
         } else {
            statusText = "\n Status: G\u00fcltig";
            return Validity.VALID;
         }
      } else {
         statusText = "\n Status: Ung\u00fcltig: Wird kalibriert";
         return Validity.INVALID;
      }
   }
   
   public static BaroCalibration create(PropertyStore sensorSource,int cacheDist,long cacheAge,float warningProportion){
      BaroCalibration instance = new BaroCalibration();
      instance.maxDistance = cacheDist;
      instance.maxAge = cacheAge;
      // Warning limits are the hard limits scaled down, e.g. 100000 times 0.8 gives 80000.
      instance.distanceWarn = (int) (instance.maxDistance * warningProportion);
      instance.warnAge = (int) ((float) (instance.maxAge) * warningProportion);
      instance.samplesUsed = 0;
    
      String txt = sensorSource.getProperty2("baroCalibration");
      if (txt != null) {
         instance.parse(txt);
      }
      // Set after parsing, so these texts replace whatever parse wrote.
      instance.offsetText = "\n Offset Unavailable";
      instance.statusText = "\n Status: Unavailable";
      return instance;
   }
   
   /**
    * Reads the semicolon-separated fields that serialize writes: latitude, longitude, altitude,
    * offset, timestamp, accuracy. A field that is not a number throws NumberFormatException to the
    * caller.
    */
   void parse(String txt) {
      String all[] = txt.split(";");
      if (all.length >= 5) {
         Double lat = new Double(all[0]);
         Double lon = new Double(all[1]);
         Float alt = new Float(all[2]);
         this.calibrationLocation = new Coordinate(lat.doubleValue(),
               lon.doubleValue(), alt.floatValue());
         this.offset = new Integer(all[3]).intValue();
         this.timestamp = new Long(all[4]).longValue();
         this.accuracy = new Integer(all[5]).intValue();
         this.offsetText = "\n BaroOffset = " + this.offset+" m";
         this.statusText = "\n Offsetstatus: Ung\u00fcltig";
      }
   }

   public String getText() {
      return this.offsetText + this.statusText;
   }

   public int getAccuracy() {
      return this.accuracy;
   }

   public int getOffset() {
      return this.offset;
   }

   public Validity getStatus(GpsFix fix) {
      // do not evaluate every time since that is computing intensive
      if (this.status != null && this.status == Validity.VALID
            && this.samplesUsed < 10) {
         this.samplesUsed++;
      } else {
         // Runs when the cached status is missing or not VALID, or once samplesUsed reaches ten;
         // samplesUsed then stays at ten until calibrate resets it, so from then on every call
         // evaluates.
         this.status = evaluateStatus(fix);
      }
      return this.status;
   }

    public void save(PropertyStore sensorSource) {
        sensorSource.setProperty("baroCalibration", serialize());
    }

    /**
     * Writes the six fields in the order parse reads them; calibrationLocation must already be
     * set, as it is after calibrate or a successful parse.
     */
    String serialize() {
        String txt = "" + this.calibrationLocation.getLatitude() + ";"
                + "" + this.calibrationLocation.getLongitude() + ";"
                + "" + this.calibrationLocation.getAltitude()
                + ";";
        txt = txt + this.offset + ";";
        txt = txt + this.timestamp + ";";
        txt = txt + this.accuracy;
        return txt;
    }

    public void calibrate(GpsFix fix, int offset, int accuracy) {
        this.calibrationLocation = fix.getLocation().copy();
        this.timestamp = System.currentTimeMillis();
        this.offset = offset;
        // Status VALID with samplesUsed at zero lets the next ten getStatus calls return VALID
        // without evaluating.
        this.status = Validity.VALID;
        this.samplesUsed = 0;
        this.accuracy = accuracy;
        this.offsetText = "\n BaroOffset = " + this.offset + " m";
        this.statusText = "\n Offsetstatus: G\u00fcltig";
    }

}
