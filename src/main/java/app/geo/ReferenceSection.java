package app.geo;

import app.core.MathUtil;
import app.core.TextUtils2;
import app.geo2.Coordinate;

public class ReferenceSection {
   public MapPoint[] referencePoints;        // Pixel and ground coordinates of 3 map points
   private double xFactor;                 // Map scale in X
   private double yFactor;                 // Map scale in Y
   public int zone;                          // UTM zone of the first reference point
   private double pixelScale;
   private double baseDistance;
   private double rotationCos;               // The cosinus of the map rotation
   private double rotationSin;               // The sinus  of the map rotation

   /**
    * Builds a section from the pixel positions and ground coordinates of three map points.
    */
   public ReferenceSection(int[] x, int[] y, Coordinate[] ref) {
      zone = 0;
      referencePoints = new MapPoint[3];

      // Initialize reference points...
      for (int i = 0; i < 3; i++) {
         referencePoints[i] = new MapPoint(x[i], y[i], ref[i]);
      }
      zone = referencePoints[0].utm.zone;
      computeScales();
      computeOrientation();
   }

   /**
    * Expects 12 comma-separated fields, four for each of three points: pixelX, pixelY, latitude,
    * longitude.
    */
   public ReferenceSection(String s) throws Exception {
      zone = 0;
      referencePoints = new MapPoint[3];

      String[] parts = TextUtils2.split(s, ',', 'c');

      if (parts.length != 12) {
         throw new Exception("Invalid ReferenceSection \"" + s + "\"");
      }

      // Initialize reference points...
      for (int i = 0; i < 3; i++) {
         int j = i * 4;
         int px = Integer.parseInt(parts[j + 0].trim());
         int py = Integer.parseInt(parts[j + 1].trim());
         double latitude = Double.valueOf(parts[j + 2].trim()).doubleValue();
         double longitude = Double.valueOf(parts[j + 3].trim()).doubleValue();
         referencePoints[i] = new MapPoint(px, py, new Coordinate(latitude, longitude, 0.0F));
      }
      // zone is the UTM zone of the first point, so the MapPoint constructor must have built
      // its utm.
      zone = referencePoints[0].utm.zone;
      // Scales must be computed before orientation, because computeOrientation divides by xFactor,
      // yFactor and pixelScale.
      computeScales();
      computeOrientation();
   }

   private void computeOrientation() {
      // Compute the section map rotation angle...
      int dx21 = referencePoints[2].pixelX - referencePoints[1].pixelX;
      int dy21 = referencePoints[2].pixelY - referencePoints[1].pixelY;
      double dx =   dx21 / (xFactor * pixelScale);
      double dy =   dy21 / (yFactor * pixelScale);
      double dXgps = referencePoints[2].utm.easting
         - referencePoints[1].utm.easting;
      double dYgps = referencePoints[2].utm.northing
         - referencePoints[1].utm.northing;
      rotationCos = (dXgps * dx - dYgps * dy) / (dx * dx + dy * dy);
      // The sine is always taken as non-negative, so rotations in the opposite direction cannot be
      // told apart.
      rotationSin = Math.sqrt(1.0 - (rotationCos * rotationCos));
   }

   private void computeScales() {

      // Compute and store some reference values for complex math calculations...
      double axis = referencePoints[0].latLon.distanceTo(referencePoints[2].latLon);
      double screenAxis = referencePoints[0].distanceTo(referencePoints[2]);
      double screenBase = referencePoints[0].distanceTo(referencePoints[1]);
      double dx = referencePoints[1].distanceTo(referencePoints[2]);
      double dp = referencePoints[0].latLon.distanceTo(referencePoints[1].latLon);
      double dn = referencePoints[1].latLon.distanceTo(referencePoints[2].latLon);
      // Law of cosines for the angle at point 0 between the 0-2 and 0-1 ground lines; coincident
      // points give a division by zero.
      double cosAlpha = (axis * axis + dp * dp - dn * dn) / (2 * axis * dp);
      baseDistance = dp;
      // Pixels per ground unit along the 0-2 axis; for example, 500 px over 1000 m gives 0.5.
      pixelScale = screenAxis / axis;
      yFactor = dx / (Math.abs(Math.sin(MathUtil.acos(cosAlpha)) * axis) * pixelScale);
      xFactor = screenBase / (Math.abs(cosAlpha * axis) * pixelScale);
   }

   /**
    * Converts geographic coordinates into screen coordinates
    * <p/>
    * Returns the result in the second argument.
    */
   public int[] toPixel(Coordinate position, int[] result) {
      if (result == null) {
         result = new int[2];
      }

      double d = baseDistance;
      double dp = referencePoints[0].latLon.distanceTo(position);
      double dn = referencePoints[1].latLon.distanceTo(position);
      // Law of cosines for the angle at point 0 between the base line and the position; a position
      // equal to point 0 makes dp zero and the result NaN.
      double cosAlpha = (dp * dp + d * d - dn * dn) / (2 * dp * d);
      result[0] = ((int) (Math.abs(cosAlpha * dp) * pixelScale * xFactor)) + referencePoints[0].pixelX;
      // Both results are offset from point 0's pixel; the absolute values keep both results on
      // one side of the base line.
      result[1] = ((int) (Math.abs(Math.sin(MathUtil.acos(cosAlpha)) * dp) * pixelScale * yFactor)) + referencePoints[0].pixelY;
      return result;
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(referencePoints[0].toString());
      sb.append(", ");
      sb.append(referencePoints[1].toString());
      sb.append(", ");
      sb.append(referencePoints[2].toString());
      return sb.toString();
   }
}
