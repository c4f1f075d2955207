package app.track3;

import app.core.ObjectList;

import java.util.Stack;

/**
 * A Java implementation of the Ramer-Douglas-Peucker algorithm for line
 * simplification.
 */
public class PathSimplifier {
	/**
	 * square distance from a point to a segment
	 */
	private static float perpendicularDistance (ProfilePoint point, ProfilePoint p1, ProfilePoint p2) {
		// if first point == last point, return its distance from first
		if (p1.equals (p2)) {
			// Degenerate segment: the distance to the single point is used.
			return p2.squaredDistance (point);
		}
		
		float x = point.distance;
		float y = point.altitude;
		float x1 = p1.distance;
		float y1 = p1.altitude;
		float x2 = p2.distance;
		float y2 = p2.altitude;
		
		float dx = x2 - x1;
		float dy = y2 - y1;
		// Projection parameter along the segment; 0 is at p1 and 1 at p2. The divisor is non-zero
		// because p1 and p2 differ.
		float t = ((x - x1) * dx + (y - y1) * dy) / (dx * dx + dy * dy);
		
		if (t <= 0.0f) {
			// Off first point
			return point.squaredDistance (p1);
		} else if (t >= 1.0f) {
			// Off last point
			return point.squaredDistance (p2);
		}
		
		// Get squared distance between point and projection
		return new ProfilePoint (x - x1, y - y1).squaredDistance (new ProfilePoint ((p2.distance - p1.distance) * t, (p2.altitude - p1.altitude) * t));
	}
	
	/**
	 * Simplifies the given list of points with the given tolerance
	 */
	public static ObjectList<ProfilePoint> simplify (float tolerance, ObjectList<ProfilePoint> points) {
		// Returns squared distances, compared against the squared tolerance to avoid a square
		// root.
		int length = points.size ();
		ObjectList<ProfilePoint> out = new ObjectList<ProfilePoint> (length);
		float sqTolerance = tolerance * tolerance;
		
		// An empty list is returned as given, not a copy.
		if (length < 1) {
			return points;
		}
		
		Stack<int[]> stack = new Stack<int[]> ();
		// define the size of the array that contains the 'usablility' of points
		float[] usablePoints = new float[length];
		usablePoints[0] = 1.0f; // First is always on the line
		// With one point this writes the same slot as the first line.
		usablePoints[length - 1] = 1.0f; // As well as last
		// Lists of two points keep both ends without any search.
		if (length > 2) {
			// add the first and last indices to the stack
			stack.push (new int[] { 0, length - 1 });
			while (stack.size () > 0) {
				int index = 0;
				int[] range = stack.pop ();
				// Starts at 0, so a range whose inner points all lie on the line (distance 0) is
				// not split.
				float maximum = 0;
				
				for (int i = range[0] + 1; i < range[1]; i++) {
					float distance = perpendicularDistance (points.elementAt (i), points.elementAt (range[0]), points.elementAt (range[1]));
					
					if (distance > maximum) {
						maximum = distance;
						// set the index to i that is the max
						index = i;
					}
				}
				
				if (maximum > sqTolerance) {
					// Stores the distance itself, which is non-zero here, so it doubles as the
					// keep flag checked below.
					usablePoints[index] = maximum;
					// Simplify points before and after distance
					// from the line
					stack.push (new int[] { range[0], index });
					stack.push (new int[] { index, range[1] });
				}
			}
		}
		
		// go through each of the points and keep the ones that are usablePoint
		for (int i = 0, len = points.size (); i < len; i++) {
			// Any non-zero entry marks a kept point; ends were set to 1, split points to their
			// distance.
			if (usablePoints[i] != 0) {
				out.append (points.elementAt (i));
			}
		}
		return out;
	}
}
