/*
 * Static helpers for map and track geometry, plus one string helper. The bearing and proximity
 * helpers work on flat integer x/y values with no earth curvature. segmentDistance uses longitude
 * as x and latitude as y, so its result is in degrees. The two static fields are shared by all
 * callers and are reset together by clearCache.
 */
package app.geo3;

import app.core.MathUtil;
import app.geo2.Coordinate;
import app.track3.TrackPoint;

public class GeoMath {
  private static Coordinate lastPoint;
  private static float[] scratch = new float[2];

  /**
   * This is a square test, not a circle: both axis differences must be strictly below tolerance,
   * so a tolerance of 5 accepts differences up to 4 on each axis.
   */
  public static boolean isWithin(int x1, int y1, int x2, int y2, int tolerance) {
    return Math.abs(x1 - x2) < tolerance && Math.abs(y1 - y2) < tolerance;
  }

  /**
   * Measures the angle from the positive x axis toward positive y, with the atan2 result taken as
   * radians. It is truncated to whole degrees and shifted into 0..359; for example, from (0,0) to
   * (-1,-1) gives -135, which is returned as 225.
   */
  public static int bearingDegrees(int fromX, int fromY, int toX, int toY) {
    int deg = (int) Math
        .toDegrees(MathUtil.atan2(toY - fromY, toX - fromX));
    return deg < 0 ? deg + 360 : deg;
  }

  /**
   * Builds two corner points that each share one coordinate with a and the other with b, then
   * multiplies a's distances to them (the two sides of the box spanned by a and b), scaled down by
   * 1,000,000. Either argument null gives 0.
   */
  public static double spreadMeasure(Coordinate a, Coordinate b) {
    if (a == null || b == null) return 0;
    Coordinate latTwin = new Coordinate(a.getLatitude(), b.getLongitude(), 0);
    Coordinate lonTwin = new Coordinate(b.getLatitude(), a.getLongitude(), 0);
    return a.distanceTo(latTwin) * a.distanceTo(lonTwin) / 1000000.0;
  }

  /**
   * Adapter with the point argument moved last; TrackPoint values pass as Coordinate.
   */
  public static double pointSegmentDistance(TrackPoint p1, TrackPoint p2, TrackPoint p) {
    return segmentDistance(p, p1, p2);
  }

  public static void clearCache() {
    lastPoint = null;
    scratch = null;
  }

  /**
   * Turns each two-character backslash-n sequence into a real newline; null passes through
   * unchanged.
   */
  public static String unescapeNewlines(String input) {
    return input != null ? input.replace("\\n", "\n") : input;
  }

  /**
   * Planar distance from p to the segment p1-p2. The first dot product tells whether p lies before
   * p1, giving the distance to p1. Otherwise the vector is flipped to run from p to p2, and a
   * second dot product tells whether p lies past p2, giving the distance to p2. Else d is the
   * squared projection and v is the squared perpendicular distance. Example: p1 (0,0), p2 (2,0), p
   * (1,1) gives first dot 2, flipped vector (1,-1), num 2, d 4/4 = 1, v 2-1 = 1, result 1. A
   * zero-length segment makes the first dot 0, so no division happens.
   */
  public static double segmentDistance(Coordinate p1, Coordinate p2, Coordinate p) {
    double x1 = p1.getLongitude();
    double y1 = p1.getLatitude();
    double x2 = p2.getLongitude();
    double y2 = p2.getLatitude();
    double x = p.getLongitude();
    double y = p.getLatitude();
    double dx21 = x2 - x1;
    double dy21 = y2 - y1;
    double dx1 = x - x1;
    double dy1 = y - y1;
    double d = 0;
    if (!(dx1 * dx21 + dy1 * dy21 <= 0)) {
      // measure from the segment end instead of its start
      dx1 = dx21 - dx1;
      dy1 = dy21 - dy1;
      double num = dx1 * dx21 + dy1 * dy21;
      if (!(num <= 0)) {
        d = num * num / (dx21 * dx21 + dy21 * dy21);
      }
    }
    double v = dx1 * dx1 + dy1 * dy1 - d;
    // Rounding can push v slightly below zero, which would make sqrt return NaN, so it is clamped
    // to 0.
    return Math.sqrt(!(v < 0) ? v : 0);
  }
}
