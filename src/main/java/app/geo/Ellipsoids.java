/*
 * Holds a one-entry table of reference ellipsoids and looks them up either by index or by name.
 */
package app.geo;

public class Ellipsoids {
   private static Ellipsoid[] ellipsoids = {
      new Ellipsoid("WGS-84",
         6378137,       // semiMajorAxis
         0.00669438    // eccentricitySquared
   ),
   };

   public static Ellipsoid ellipsoidAt(int index) {
      Ellipsoid ret = null;
      // Only index 0 passes this check; any other index returns null instead of throwing.
      if (index >= 0 && index <= 0) {
         ret = ellipsoids[index];
      }
      return ret;
   }

   public static Ellipsoid ellipsoidByName(String s) {
      if (s.equalsIgnoreCase("WGS84")) {
         return ellipsoidAt(0);
      }
      throw new RuntimeException("Unkown Ellipsoid " + s);
   }
}
