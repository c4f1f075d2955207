/*
 * Mutable 2D point with squared-distance helpers, including the distance to a line segment.
 */
package app.geom;

public final class Point2d {

    public double x, y;

    public Point2d() {
    }

    public Point2d(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Squared distance from p to the segment a-b; the projection parameter is stored in t when given.
     */
    public static double segmentDistance(Point2d a, Point2d b, Point2d p, Triangle t) {
        // d is the dot product of a to b with a to p; d at or below 0 means p projects before a,
        // and d at or above len2 means past b. Example: a (0,0), b (4,0), p (1,3) give d 4, len2
        // 16, t 0.25, projection (1,0) and result 9. When a equals b, d is 0 and the distance to a
        // is returned.
        double z, dx = b.x - a.x, dy = b.y - a.y, d = dx * (p.x - a.x) + dy * (p.y - a.y);

        if (d <= 0) {
            z = 0;
            if (t != null) {
                t.value = z;
            }
            return p.squaredDistance(a);
        }
        double len2 = dx * dx + dy * dy;
        if (len2 <= d) {
            z = 1.0;
            if (t != null) {
                t.value = z;
            }
            return p.squaredDistance(b);
        }
        z = d / len2;

        double projX = a.x + z * dx, projY = a.y + z * dy, x = projX - p.x, y = projY - p.y;
        if (t != null) {
            t.value = z;
        }
        return x * x + y * y;
    }

    public Point2d copy() {
        return new Point2d(this.x, this.y);
    }

    public double squaredDistance(Point2d other) {
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        return dx * dx + dy * dy;
    }

    public String toString() {
        return "Point2d(" + this.x + "," + this.y + ")";
    }

    /**
     * segmentDistance uses only value; the three vertices start at the origin.
     */
    public static class Triangle {
        Point2d[] vertices = new Point2d[]
                {
                        new Point2d(),
                        new Point2d(),
                        new Point2d()
                };

        public double value;
    }
}
