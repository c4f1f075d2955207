package app.filter;

/**
 * A weighted moving average over the last windowSize integer samples, used to smooth altitudes,
 * barometric readings and speeds.
 */
public class AltitudeFilter {
	private final int[] values;
	private final int[] weights;
	private int next;
	private int count;

	public AltitudeFilter(int windowSize) {
		values = new int[windowSize];
		weights = new int[windowSize];
	}

	/**
	 * Adds a sample with the given weight, dropping the oldest one when the window is full, and
	 * returns the weighted average of the samples in the window.
	 */
	public int smooth(int value, int weight) {
		values[next] = value;
		weights[next] = weight;
		next = (next + 1) % values.length;
		if (count < values.length) {
			count++;
		}
		long sum = 0;
		long weightSum = 0;
		for (int i = 0; i < count; i++) {
			sum += (long) values[i] * weights[i];
			weightSum += weights[i];
		}
		if (weightSum == 0) {
			return value;
		}
		return (int) (sum / weightSum);
	}
}
