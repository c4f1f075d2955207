package app.stats;

/**
 * Average of the values added since the last reset, over at most the last capacity of them; once
 * full, each new value replaces the oldest.
 */
public class MovingAverage {

	private final float[] values;
	private int next;
	private int count;

	public MovingAverage(int capacity) {
		values = new float[capacity];
	}

	public void addValue(float value) {
		values[next] = value;
		next = (next + 1) % values.length;
		if (count < values.length) {
			count++;
		}
	}

	/**
	 * @return the average of the stored values, 0 when none is stored
	 */
	public float getAverage() {
		if (count == 0) {
			return 0;
		}
		// Until the buffer is full the values fill slots 0 to count - 1, since reset starts at 0.
		float sum = 0;
		for (int i = 0; i < count; i++) {
			sum += values[i];
		}
		return sum / count;
	}

	/**
	 * @return true until capacity values have been added since the last reset
	 */
	public boolean isFilling() {
		return count < values.length;
	}

	/**
	 * @return the middle one of the stored values in the order they were added, 0 when none is
	 *         stored
	 */
	public float center() {
		if (count == 0) {
			return 0;
		}
		// Once full, the oldest value sits at next; before that at slot 0.
		int oldest = count < values.length ? 0 : next;
		return values[(oldest + count / 2) % values.length];
	}

	/**
	 * Drops all stored values.
	 */
	public void reset() {
		next = 0;
		count = 0;
	}
}
