package app.stats;

/**
 * Keeps the last size samples of one or more channels; once full, each new sample replaces the
 * oldest. Slots not yet written count as 0.
 */
public class RingBuffer {

	private final double[][] samples;
	private int next;

	public RingBuffer(int size, int channels) {
		samples = new double[size][channels];
	}

	/**
	 * Stores one sample, one value per channel (missing channels get 0).
	 */
	public void add(double... values) {
		double[] slot = samples[next];
		for (int c = 0; c < slot.length; c++) {
			slot[c] = c < values.length ? values[c] : 0;
		}
		next = (next + 1) % samples.length;
	}

	/**
	 * @return the sum of the channel's stored samples
	 */
	public double sum(int channel) {
		double total = 0;
		for (int i = 0; i < samples.length; i++) {
			total += samples[i][channel];
		}
		return total;
	}
}
