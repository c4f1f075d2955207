/*
 * Grows an axis-aligned rectangle from included points and derives, only when asked, a center and
 * a radius of half its diagonal, recomputing them after any change to the bounds. Intersection and
 * expansion compare these circles, not the rectangles.
 */
package app.geom;

public final class BoundingBox {
    private Point2d center;
    private BoundingBox expanded;
    private double radius, minX, maxX, minY, maxY;


    public BoundingBox() {
    }

    {
        // Runs before either constructor body; the inverted extents let the first include set all
        // four bounds, so include(2,3) gives a zero-size box at (2,3).
        reset();
    }

    /**
     * Example: x from 0 to 6 and y from 0 to 8 give center (3,4) and radius 5. On an empty box the
     * extents overflow, giving center (0,0) and an infinite radius.
     */
    private void computeBounds() {
        // a negative radius marks the cached center and radius as stale
        if (this.radius <= -1.0d) {
            this.center = new Point2d((this.maxX + this.minX) / 2.0d, (this.maxY + this.minY) / 2.0d);
            double xd = this.maxX - this.minX;
            double yd = this.maxY - this.minY;
            this.radius = Math.sqrt(xd * xd + yd * yd) / 2.0d;
        }
    }

    public BoundingBox include(double x, double y) {
        if (x < this.minX) {
            this.minX = x;
            this.radius = -1.0d;
        }
        if (x > this.maxX) {
            this.maxX = x;
            this.radius = -1.0d;
        }
        if (y < this.minY) {
            this.minY = y;
            this.radius = -1.0d;
        }
        if (y > this.maxY) {
            this.maxY = y;
            this.radius = -1.0d;
        }
        return this;
    }

    /**
     * The first pair is one corner and the second pair the opposite corner.
     */
    public BoundingBox includeRect(double x1, double x2, double x3, double x4) {

        include(x1, x2);
        include(x3, x4);
        return this;
    }

    public Point2d getCenter() {
        computeBounds();
        return this.center;
    }

    public double getRadius() {
        computeBounds();
        return this.radius;
    }

    /**
     * Returns one reused box per instance, overwritten on each call. Example: center (3,4), radius
     * 5, f 2 and offsets (1,0) give center (8,8) and radius 10. The result's own rectangle stays
     * empty.
     */
    public BoundingBox expand(float f, float f2, float f3) {
        computeBounds();
        BoundingBox bBox;
        if (this.expanded == null) {
            bBox = new BoundingBox();
            this.expanded = bBox;
        } else {
            bBox = this.expanded;
        }
        bBox.center = new Point2d(((double) f) * this.center.x + ((double) (f * f2)), ((double) f) * this.center.y + ((double) (f * f3)));
        bBox.radius = this.radius * ((double) f);
        return bBox;
    }

    /**
     * The test is strict: circles whose centers lie exactly the sum of the radii apart do not
     * intersect.
     */
    public boolean intersects(BoundingBox other) {
        other.computeBounds();
        computeBounds();
        double d = this.center.squaredDistance(other.center);
        double d2 = this.radius + other.radius;
        return d < d2 * d2;
    }

    public BoundingBox reset() {
        this.minX = Double.MAX_VALUE;
        this.maxX = -Double.MAX_VALUE;
        this.minY = Double.MAX_VALUE;
        this.maxY = -Double.MAX_VALUE;
        this.radius = -1.0d;
        return this;
    }

    public String toString() {
        return "box(" + this.minX + "," + this.minY + " / " + this.maxX + ", " + this.maxY + ")";
    }
}
