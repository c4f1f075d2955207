package window;

/**
 * Keeps the last size samples of a profile, each a position (the distance covered so far) and a
 * height; once full, each new sample replaces the oldest.
 */
public class SampleWindow {

	private final long[] positions;
	private final int[] heights;
	private int next;
	private int count;

	public SampleWindow(int size) {
		positions = new long[size];
		heights = new int[size];
	}

	public void add(long position, int height) {
		positions[next] = position;
		heights[next] = height;
		next = (next + 1) % positions.length;
		if (count < positions.length) {
			count++;
		}
	}

	/**
	 * @return the grade averaged over the window: the height change between the oldest and the
	 *         newest sample divided by the distance between them, e.g. 5 over 100 gives 0.05; 0 with
	 *         fewer than two samples or no distance covered
	 */
	public double average() {
		if (count < 2) {
			return 0;
		}
		int newest = (next - 1 + positions.length) % positions.length;
		int oldest = count < positions.length ? 0 : next;
		long distance = positions[newest] - positions[oldest];
		if (distance == 0) {
			return 0;
		}
		return (double) (heights[newest] - heights[oldest]) / distance;
	}
}
