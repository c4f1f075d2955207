/*
 * Tests whether a point lies inside a polygon: a bounding box rejects far points, then an even-odd
 * crossing count decides.
 */
package app.geom;

import app.core.ObjectList;

public class Polygon2 {

    private final Point2d[] points;

    private final app.geo2.BoundingBox index;

    public Polygon2(ObjectList<Point2d> pointList) {
        this.index = app.geo2.BoundingBox.createInverted();

        this.points = pointList.toArray(new Point2d[pointList.size()]);

        // Fewer than three points throw before the box is built.
        checkVertexCount();

        for (Point2d p : pointList) {
            this.index.expandToInclude(p.x, p.y);
        }
    }

    private void checkVertexCount() {
        if (this.points.length < 3) {
            throw new RuntimeException("Polygon must have at least 3 points");
        }
    }

    public boolean contains(Point2d coord) {
        boolean inside = false;
        if (this.index.containsCoords(coord.x, coord.y)) {

            // even-odd ray casting over all edges
            int j = this.points.length - 1;
            // j trails i, starting at the last vertex, so the closing edge is included.
            for (int i = 0; i < this.points.length; j = i++) {

                Point2d p1 = this.points[i];
                Point2d p2 = this.points[j];

                // The straddle test also keeps p2.y and p1.y unequal, so the division never
                // divides by zero.
                if (p1.y > coord.y != p2.y > coord.y && coord.x < (p2.x - p1.x) * (coord.y - p1.y) / (p2.y - p1.y) + p1.x) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    public Point2d[] getPoints() {
        return this.points;
    }
}
