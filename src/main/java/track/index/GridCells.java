package track.index;

import app.geo2.CellRange;
import app.geom.Point2d;

/**
 * Index for adjacency look up. Represents a grid of square cells in
 * a rectangular area.
 * <P>
 * Cells in the area are identified using long integers, numbered row
 * by row: each row holds extent / cellSize cells along the x axis and
 * the row number grows along the y axis.
 */
final class GridCells {

    private double extent;   // Width of the area along the x axis
    private double cellSize;  // Size of a cell (both horizontal and vertical edge)

    // ===== CONSTRUCTORS =====

    /**
     * Creates a grid with given square cell size and extent.
     * @param cellSize the width and height of a single cell
     * @param extent the width of the area along the x axis
     */
    public GridCells(double cellSize, double extent) {
        this.extent = extent;
        this.cellSize = cellSize;
    }

    // ===== METHODS =====

    /**
     * Returns identifier of cell containing given point.
     * @param p 2d-point
     * @return cell that contains the point
     */
    public long cellOf(Point2d p) {
        double size = this.cellSize;
        // Cell id = row * cellsPerRow + column, e.g. with 36000 cells per row, point (x 0.025, y
        // 0.013) gives 36000*1 + 2 = 36002. x at or beyond extent spills into the next row.
        return (long)(extent/size) * (long)Math.floor(p.y/size) + (long)Math.floor(p.x/size);
    }

    /**
     * Returns the n x n neighborhood centered on given cell as n rows
     * of n consecutive cells.
     * @param n side length of the neighborhood, must be odd
     * @param cell center cell of the neighborhood
     * @return first cells of the rows and the row length
     */
    public CellRange neighborhood(int n, long cell) {
        // Only odd sizes have a single centre cell.
        if (n%2!=1) {
            throw new IllegalArgumentException("n must be an odd number (n%2==1). n="+n);
        }
        int center = (n-1)/2;

        long cellCount = (long)(extent/cellSize);
        // Moves up center rows and left center columns from the centre; near the area's edge ids
        // wrap to the neighbouring row or become negative.
        long start = cell - (long)center * cellCount - center;

        long[] indices = new long[n];
        for (int i = 0; i<n; i++) {
            long start2 = start + cellCount * i;
            indices[i] = start2;
        }

        CellRange range = new CellRange();
        range.indices = indices;
        range.columnSpan = n;
        return range;
    }

    /**
     * Returns the squared euclidean distance between given cells,
     * measured in cells.
     *
     * @param cell1 identifier of cell with distance to be calculated
     * @param cell2 identifier of cell with distance to be calculated
     * @return squared distance of given cells
     */
    public long cellDistanceSquared(long cell1, long cell2) {
        long c = (long)(extent/cellSize);
        // Splits ids back into column and row with the same cells-per-row count used by cellOf;
        // columns are taken in -c/2..c/2-1, the range longitudes give, so ids of either sign decode.
        long h = c / 2;
        long x1 = Math.floorMod(cell1 + h, c) - h;
        long y1 = Math.floorDiv(cell1 + h, c);
        long x2 = Math.floorMod(cell2 + h, c) - h;
        long y2 = Math.floorDiv(cell2 + h, c);
        long dx = x1 - x2;
        long dy = y1 - y2;
        // Squared to avoid a square root; only relative order matters to callers.
        return dx*dx + dy*dy;
    }

    public double getCellSize() {
        return this.cellSize;
    }

}
