/*
 * Pairs a pixel position in an image with its geographic coordinate and, by default, with the UTM
 * coordinate derived from it; distanceTo measures straight-line pixel distance between two points.
 */
package app.geo;

import app.geo2.Coordinate;

public class MapPoint {
   public int pixelX;                                    // in image
   public int pixelY;                                    // in image
   public Coordinate latLon;
   public UtmCoord utm;

   public MapPoint(int pixelX, int pixelY, Coordinate postion) {
      this(pixelX, pixelY, postion, true);
   }


   /**
    * With withUtm false, utm stays null, and ReferenceSection reads its zone and easting.
    */
   public MapPoint(int pixelX, int pixelY, Coordinate position, boolean withUtm) {
      this.pixelX = pixelX;
      this.pixelY = pixelY;
      this.latLon = position;
      if (withUtm) {
         // The latitude and longitude are narrowed to float before conversion, and position must
         // be non-null on this path.
         this.utm = UtmConverter.fromLatLon(0, (float) position.getLatitude(), (float) position.getLongitude());
      }
   }

   public double distanceTo(MapPoint mapPoint) {
      int x = mapPoint.pixelX - pixelX;
      int y = mapPoint.pixelY - pixelY;
      // Euclidean distance in pixels; for example, offsets of 3 and 4 give 5.0.
      return Math.sqrt(x * x + y * y);
   }

   @Override
   public String toString() {
      if (latLon == null) {
         return "mWorldCoordinate==null";
      }
      return (pixelX + "," + pixelY + "," + CoordinateFormat.formatCoordinates(3, latLon));
   }
}
