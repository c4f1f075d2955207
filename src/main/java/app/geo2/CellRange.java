package app.geo2;

public class CellRange {
	/** Serial indices for iteration. */
	public long[] indices;
	/**
	 * The number of columns after each start index, so a span of 0 means one cell per row.
	 */
	public int columnSpan;
}
