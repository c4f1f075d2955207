/*
 * Euclidean distance between two screen points; for example, (0,0) and (3,4) give 5.
 */
package map.ui;

import android.graphics.PointF;

public class PointDistance {

	/**
	 * Distance between two points
	 */
	public static double distance(PointF p1, PointF p2) {
		final float xDiff = p2.x - p1.x;
		final float yDiff = p2.y - p1.y;
		return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
	}

}
