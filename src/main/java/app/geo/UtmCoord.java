package app.geo;

/**
 * A UTM position as computed by UtmConverter.fromLatLon: northing and easting in metres, the zone
 * number and the latitude band letter.
 */
public class UtmCoord {
   public float northing;
   public float easting;
   public int zone;
   public char latBand;

   public UtmCoord(float northing, float easting, int zone, char latBand) {
      this.northing = northing;
      this.easting = easting;
      this.zone = zone;
      this.latBand = latBand;
   }
}
