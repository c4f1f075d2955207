/*
 * Returns the smaller angle between two compass headings, in degrees.
 */
package app.geo2;

public class AngleUtils {
	public static int angularDistance(int compass1, int compass2) {
		int result = 0;
		int difference = compass1 - compass2;
		if (difference < 0) {
			difference *= -1;
		}
		// Wraps past north: 350 and 10 differ by 340, giving 20.
		if (difference > 180) {
			result = 360 - difference;
		} else {
			result = difference;
		}
		return result;
	}
}
