/*
 * Screen-point helpers used by NearestFeatureQuery: squared distance for ranking, and a square
 * rectangle centered on a point.
 */
package map.ui;

import android.graphics.PointF;
import android.graphics.RectF;

public final class PointMath {

  public static double squaredDistance(PointF p1, PointF p2) {
    final float xDiff = p1.x - p2.x;
    final float yDiff = p1.y - p2.y;
    return xDiff * xDiff + yDiff * yDiff;
  }

  public static RectF rectAround(PointF point, float radius) {
    return new RectF(point.x - radius, point.y - radius, point.x + radius, point.y + radius);
  }
}
