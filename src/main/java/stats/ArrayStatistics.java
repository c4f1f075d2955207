/*
 * Helpers on double arrays. indexOfMax scans the array once. selectNth finds an order statistic
 * with an in-place quickselect, so it reorders the caller's array.
 */
package stats;

public class ArrayStatistics {

	private double selectKth(double[] data, int k) {
		partitionRange(data, 0, data.length-1, k);
		return data[k];
	}

	// Quickselect: partitions the range until index k holds its sorted value
	private void partitionRange(double[] data, int r, int l, int k) {
		int s = (r+l) / 2;
		if (r == l)
			return;
		if (r < l) {
			var index = r - 1;
			var pivotValue = data[s];
			var end = l + 1;
			for (;;) {
				while (data[++index] < pivotValue)
					;
				while (data[--end] > pivotValue)
					;
				if (index >= end) {
					// Continues only into the side that contains k, so only one range is
					// partitioned per level.
					if (index > k)
						partitionRange(data, r, index-1, k);
					else
						partitionRange(data, end+1, l, k);
					return;
				}
				swap(data, index, end);
			}
		}
	}
	private void swap(double[] data, int a, int b) {
		var temp = data[a];
		data[a] = data[b];
		data[b] = temp;
	}

	/**
	 * Because the test is strict, the first of equal maxima wins. An empty array, or one with no
	 * value above negative infinity (all NaN, for example), gives 0.
	 */
	public int indexOfMax(final double[] data) {
		int index = 0;
		double max = Double.NEGATIVE_INFINITY;
		for(int i = 0; i < data.length; i++) {
			final double d = data[i];
			if (d > max) {
				max = d;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Requires a non-empty array. For length 5 and offset 2, fromEnd false gives k = 3 and fromEnd
	 * true gives k = 2. Offsets above the length are clamped, and k never exceeds length - 1.
	 */
	public double selectNth(final double[] data, int offset, boolean fromEnd) {
		if (offset > data.length) {
			offset = data.length;
		}
		if (!fromEnd) {
			offset = data.length - offset;
		}
		var result = selectKth(data, Math.min(offset, data.length - 1));
		return result;
	}
}
