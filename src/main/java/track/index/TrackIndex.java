/*
 * Indexes an ordered list of track points by grid cell so that the points near a position can be
 * fetched as index ranges. The constructor walks the points once and maps longitude and latitude
 * to square cells of side 0.01 in rows 360 wide. It records each point index in that cell's
 * TrackSegment. When two consecutive points lie more than a cell apart, cells sampled on the
 * straight line between them also get the later index. findNearby reads the segments of the 3 x 3
 * block around the query cell, or around the nearest occupied cell, and merges their ranges.
 */
package track.index;

import app.core.ObjectList;
import app.core.Range;
import app.geo2.CellRange;
import app.geom.Point2d;
import app.track3.TrackPoint;

import java.util.Hashtable;

public final class TrackIndex {

    /**
     * Maps a cell id to the segment holding point indices for that cell; only cells that received
     * at least one index have an entry.
     */
    private Hashtable<Long,TrackSegment> segments;
    private GridCells grid;

    // ===== PRIVATE METHODS =====

    private static void addToSegment(Hashtable<Long,TrackSegment> segments, long seg, int pointIndex) {
        // Segments are created the first time a cell is hit, so a null lookup elsewhere means the
        // cell holds no points.
        TrackSegment s = segments.get(seg);
        if (s==null){
            s = new TrackSegment(seg);
            segments.put(seg,s);
        }
        s.addPoint(pointIndex);
    }

    private void buildSegments(ObjectList<TrackPoint> points) {

        Hashtable<Long,TrackSegment> segments = this.segments;

        int maxI = points.size();
        Point2d pt = new Point2d();
        Point2d pt2 = new Point2d();
        // Cell and coordinates of the previous point; the i>0 check keeps the first point from
        // being compared with these initial values.
        long seg2 = -1;
        double lat2 = 0;
        double lon2 = 0;
        for (int i = 0; i<maxI; i++) {
            TrackPoint p = points.elementAt(i);
            double lat = p.getLatitude();
            double lon = p.getLongitude();
            pt.x = lon;
            pt.y = lat;
            // Cell ids use longitude as x and latitude as y; coordinates are floored, so negative
            // ones get negative columns or rows.
            long seg = grid.cellOf(pt);
            double cellSize = grid.getCellSize();

            addToSegment(segments,seg,i);

            if (seg!=seg2) {
                // Fill gap between segments if distance between them is large
                if (i>0) {
                    double dlat = lat - lat2;
                    double dlon = lon - lon2;
                    double dist = Math.sqrt(dlat*dlat + dlon*dlon);
                    // Only jumps longer than one cell side are filled; a jump within one cell side
                    // already lands in the same or an adjacent cell.
                    if (dist > cellSize) {
                        double normLat = dlat / dist;
                        double normLon = dlon / dist;
                        double maxDist = dist - cellSize;
                        // Samples every cellSize from the previous point and stops before the last
                        // cell side. Example: previous lon 0, current lon 0.035, same lat: dist is
                        // 0.035 and maxDist is 0.025, so samples fall at lon 0.01 and 0.02.
                        for (double range = cellSize; range<maxDist; range+=cellSize) {
                            pt2.x = lon2 + normLon * range;
                            pt2.y = lat2 + normLat * range;
                            long seg3 = grid.cellOf(pt2);
                            // Each sample is compared with the cell visited just before it, the
                            // current point's cell for the first sample, so repeated samples in
                            // one cell do not add the index again.
                            if (seg3 != seg) {
                                addToSegment(segments,seg3,i);
                            }
                            seg = seg3;
                        }
                    }
                }
                seg2 = seg;
            }
            lon2 = lon;
            lat2 = lat;
        }
    }

    // ===== CONSTRUCTORS =====

    public TrackIndex(ObjectList<TrackPoint> points) {
        this.segments = new Hashtable<Long,TrackSegment>();
        this.grid = new GridCells(0.01,360);
        buildSegments(points);
    }

    // ===== METHODS =====

    public ObjectList<app.core.Range> findNearby(double lat, double lon, ObjectList<app.core.Range> out) {
        Point2d pt = new Point2d(lon,lat);
        // Get cell at lat, lon
        long cell = grid.cellOf(pt);
        CellRange neighborhood;
        if (segments.get(cell)!=null) {
            // Found segment for requested position
            neighborhood = grid.neighborhood(3,cell);
        }
        else {
            // Find nearest segment with points
            long minDist = Long.MAX_VALUE;
            long minCell = -1;
            // Linear scan over every occupied cell; the strict comparison keeps the first cell
            // found among equally near ones, in the table's iteration order.
            for (TrackSegment s : segments.values()) {
                long dist = grid.cellDistanceSquared(cell,s.getSegmentId());
                if (dist < minDist) {
                    minCell = s.getSegmentId();
                    minDist = dist;
                }
            }
            neighborhood = grid.neighborhood(3,minCell);
        }
        // A caller may pass its own list, and the entries are appended to what it already holds.
        if (out==null) out = new ObjectList<app.core.Range>();
        // Fetch index entries for the neighborhood
        for (long k : neighborhood.indices) {
            // Each row start k covers columnSpan consecutive ids, so with n = 3 the row is k, k+1
            // and k+2.
            for (long i = 0; i<neighborhood.columnSpan; i++) {
                TrackSegment s = segments.get(k + i);
                if (s!=null) {
                    // Add range entries to out
                    ObjectList<Range> entries = s.getEntries();
                    out.addAll(entries);
                }
            }
        }

        // Merge adjacent entries
        return Range.mergeAll(out);
    }

}
