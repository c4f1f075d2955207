package app.geo2;

import app.core.ObjectList;

/** Grid systems constants and utilities. */
public class GridMath {

	/**
	 * Each size is double the one before; index is the level.
	 */
	public final static double[] CELL_SIZES = new double[] {

			0.11301208601475436, 0.22602417202950872,
			0.45204834405901745, 0.9040966881180349, 1.8081933762360698, 3.6163867524721396,
			7.232773504944279,
			14.465547009888558, 28.931094019777117, 57.86218803955423
	};

	/**
	 * Holds the powers of two from 1 to 512, one for each level.
	 */
	public static final double[] CELL_COUNTS = new double[] { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512 };

	/**
	 * Index 4 here equals CELL_SIZES[0], so these sizes run four halvings finer.
	 */
	public final static double[] FINE_CELL_SIZES = new double[] {

			0.007063255375922148, 0.014126510751844295, 0.02825302150368859, 0.05650604300737718, 0.11301208601475436,
			0.22602417202950872, 0.45204834405901745, 0.9040966881180349, 1.8081933762360698, 3.6163867524721396
	};

	/**
	 * @return The unique index in the grid for a point.
	 */
	public static long cellIndex(int level, double latitude, double longitude) {
		double size = CELL_SIZES[level];
		long xcount = (long) (360 / size);
		// Row-major: the row (from latitude) times the cells per row, plus the column (from
		// longitude).
		return xcount * (long) ((latitude + 90.0) / size) + (long) ((longitude + 180.0) / size);
	}

	/**
	 * @return All grid cells intersected at a certain level from the given
	 *         input: the start index of each row and the column span.
	 */
	public static CellRange gridCellsFor(int level, double minLat, double maxLat, double minLon, double maxLon) {
		CellRange result = new CellRange();
		fillCells(level, minLat, maxLat, minLon, maxLon, result);
		return result;
	}

	/**
	 * Same as gridCellsFor, but writes directly to the given output.
	 */
	public static void fillCells(int level, double minLat, double maxLat, double minLon, double maxLon, CellRange target) {
		double cellSize = CELL_SIZES[level];
		// The same row width as columnsAt(level).
		long maxX = (long) (360 / cellSize);
		long startY = (long) ((minLat + 90.0) / cellSize);
		long startX = (long) ((minLon + 180.0) / cellSize);
		long endY = (long) ((maxLat + 90.0) / cellSize);
		long endX = (long) ((maxLon + 180.0) / cellSize);
		// One start index for each row from startY to endY, inclusive.
		long[] indices = new long[(int) (endY - startY) + 1];
		int j = 0;
		for (long i = startY; i <= endY; ++i) {
			// Each entry is the first cell of the row; columnSpan gives how many follow it.
			indices[j++] = maxX * i + startX;
		}
		// The span counts the extra columns beyond the start, so a one-column range has span 0.
		target.columnSpan = (int) (endX - startX);
		target.indices = indices;
	}

	/**
	 * @param minLon
	 *            Longitude minima in degrees to include.
	 * @param maxLon
	 *            Longitude maxima in degrees to include.
	 * @return The atomic objects inside ranges at this level.
	 */
	public static ObjectList<CellRange> cellsForBounds(int level, double minLat, double maxLat, double minLon,
			double maxLon) {
		ObjectList<CellRange> result = new ObjectList<CellRange>();

		// minLat > maxLat is taken to mean the range wraps, so it is split into ranges that do not
		// wrap.
		if (minLat > maxLat) {
			// The top/bottom split.
			if (minLon > maxLon) {
				// Top and bottom crossing the split.
				result.append(gridCellsFor(level, -90.0, maxLat, -180.0, maxLon));
				result.append(gridCellsFor(level, -90.0, maxLat, minLon, 180.0));
				result.append(gridCellsFor(level, minLat, 90.0, -180.0, maxLon));
				result.append(gridCellsFor(level, minLat, 90.0, minLon, 180.0));
			} else {
				// Just the split at the top/bottom edge.
				result.append(gridCellsFor(level, -90.0, maxLat, minLon, maxLon));
				result.append(gridCellsFor(level, minLat, 90.0, minLon, maxLon));
			}
		} else {
			if (minLon > maxLon) {
				// Just the split at the left/right edge.
				result.append(gridCellsFor(level, minLat, maxLat, -180.0, maxLon));
				result.append(gridCellsFor(level, minLat, maxLat, minLon, 180.0));
			} else {
				// No coordinate system boundary issues. Return all needed
				// objects.
				result.append(gridCellsFor(level, minLat, maxLat, minLon, maxLon));
			}
		}
		return result;
	}

	/**
	 * @return A prepared set of atomic objects needed for accessing all indices
	 *         in the range.
	 */
	public static ObjectList<CellRange> cellsForBox(int level, BoundingBox bounds) {
		return cellsForBounds(level, bounds.getMinY(), bounds.getMaxY(), bounds.getMinX(), bounds.getMaxX());
	}

	/**
	 * Disovery of sparse indices.
	 * 
	 * @param present
	 *            Existing set of indices. It is sorted by this method.
	 * @param target
	 *            Optional list to reuse for the result. Its previous content
	 *            is discarded.
	 * @return A set of missing coordinate system indices representing gaps in
	 *         the present set.
	 */
	public static ObjectList<Long> findMissingIndices(ObjectList<Long> present, int level, ObjectList<Long> target) {
		ObjectList<Long> result = target != null ? target : new ObjectList<Long>();
		result.clear();
		long linePointCount = columnsAt(level);

		// Sorts the caller's list in place.
		present.sortCaseInsensitive();
		long lastLineIndex = 0;
		for (long next : present) {
			long maxSkippedTileCount = next - lastLineIndex;
			// Index 0 is the starting value, so the first element only sets lastLineIndex.
			boolean isGapRangeSensible = lastLineIndex != 0 && maxSkippedTileCount <= linePointCount / 2;
			if (isGapRangeSensible) {
				// Fill the gap to the previous index (skipped for gaps over
				// half a row).
				for (long n = 1; n < maxSkippedTileCount; ++n) {
					result.add(lastLineIndex + n);
				}
			}
			lastLineIndex = next;
		}
		return result;
	}

	/**
	 * Cells per row at a certain level.
	 */
	public static long columnsAt(int level) {
		return (long) (360 / CELL_SIZES[level]);
	}

	/**
	 * @return The greatest possible level in the hierarchy (0 counted).
	 */
	public static int maxLevel() {
		return CELL_SIZES.length - 1;
	}

	/**
	 * @return The grouping level greater than or equal the given range, for
	 *         quadtree use or other limiting hierarchies.
	 */
	public static int levelForBox(BoundingBox bounds) {
		int index = 0;
		if (bounds != null) {
			double span = bounds.getMaxY() - bounds.getMinY();
			// A negative latitude span has 180 added, and a negative longitude span 360.
			double vspan = span < 0.0 ? span + 180.0 : span;
			span = bounds.getMaxX() - bounds.getMinX();
			double hspan = span < 0.0 ? span + 360.0 : span;
			vspan = Math.max(vspan, hspan);

			// Finds the first level whose cell size is at least the larger span.
			for (; index < CELL_SIZES.length && vspan > CELL_SIZES[index]; ++index) {
				;
			}
		}
		// A span larger than every cell size is clamped to the top level; a null box gives level
		// 0.
		return Math.min(index, maxLevel());
	}
}
