package app.geo;

import app.geo2.Coordinate;

/**
 * Define a Class for double latitude and longitude data.
 * <p/>
 */
public class LatLonCopy extends Coordinate {
   /**
    * Create a new LatLonCopy from the given position object
    *
    * @param src position object to copy from
    */
   public LatLonCopy(Coordinate src) {
      // Builds an empty coordinate before copyFrom fills it from src.
      super(true);
      copyFrom(src);
   }
}
