package app.filter;

/**
 * A weighted moving average over the last maxLen float values. Until minSamples values have been
 * added it gives 0, so single early values (for example a speed spike at a track start) do not
 * count.
 */
public class AverageFilter {
	private final float[] values;
	private final int[] weights;
	private final int minSamples;
	private int next;
	private int count;

	public AverageFilter(int maxLen, int minSamples) {
		values = new float[maxLen];
		weights = new int[maxLen];
		this.minSamples = minSamples;
	}

	/**
	 * Adds a value with the given weight and returns the weighted average of the window, or 0 while
	 * fewer than minSamples values have been added.
	 */
	public float filter(float value, int weight) {
		values[next] = value;
		weights[next] = weight;
		next = (next + 1) % values.length;
		if (count < values.length) {
			count++;
		}
		if (count < minSamples) {
			return 0;
		}
		float sum = 0;
		int weightSum = 0;
		for (int i = 0; i < count; i++) {
			sum += values[i] * weights[i];
			weightSum += weights[i];
		}
		if (weightSum == 0) {
			return value;
		}
		return sum / weightSum;
	}
}
