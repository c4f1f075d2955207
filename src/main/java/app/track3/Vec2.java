/*
 * Two-dimensional double vector built from a Coordinate with longitude as x and latitude as y,
 * used for planar nearest-point math. minus, plus and scale return new vectors and leave their
 * operands as they are. equals compares both components exactly, and hashCode XORs their truncated
 * integer parts.
 */
package app.track3;

import app.geo2.Coordinate;

public class Vec2 {
    public double xValue;
    public double yValue;

    public Vec2(Coordinate coordinate) {
        xValue = coordinate.getLongitude();
        yValue = coordinate.getLatitude();
    }

    public Vec2(double x, double y) {
        xValue = x;
        yValue = y;
    }

    public Vec2() {
    }

    public double squaredDistance(Vec2 other) {
        return (xValue - other.xValue) * (xValue - other.xValue) + (yValue - other.yValue) * (yValue - other.yValue);
    }

    public double dot(Vec2 other) {
        return xValue * other.xValue + yValue * other.yValue;
    }

    /**
     * Projects this point onto the unit direction from start to end: before start gives start,
     * past the end gives end, otherwise the point between them. Example: start (0,0), end (10,0)
     * and this (4,3) give (4,0). start or end is returned itself, not copied.
     */
    Vec2 closestPointOnSegment(Vec2 start, Vec2 end) {
        Vec2 toThis = minus(start);
        Vec2 direction = end.minus(start);
        double length = direction.length();
        direction = direction.scale(1.0D / length);
        double projection = direction.dot(toThis);
        if (projection < 0.0D) {
            return start;
        } else {
            return projection > length ? end : start.plus(direction.scale(projection));
        }
    }

    public double length() {
        return Math.sqrt(xValue * xValue + yValue * yValue);
    }

    public double lengthSquared() {
        return xValue * xValue + yValue * yValue;
    }

    @Override
    public boolean equals(Object o) {
        Vec2 other = (Vec2) o;
        boolean result;
        if (xValue == other.xValue && yValue == other.yValue) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public Vec2 minus(Vec2 other) {
        return new Vec2(xValue - other.xValue, yValue - other.yValue);
    }

    /**
     * squared distance to the closest point of the segment
     */
    public double distanceToSegment(Vec2 start, Vec2 end) {
        // Being squared, the value orders distances the same way the true distances do, which is
        // all projectOntoSegment compares.
        return squaredDistance(closestPointOnSegment(start, end));
    }

    public Vec2 plus(Vec2 other) {
        return new Vec2(xValue + other.xValue, yValue + other.yValue);
    }

    @Override
    public int hashCode() {
        return (int) xValue ^ (int) yValue;
    }

    public Vec2 scale(double factor) {
        return new Vec2(xValue * factor, yValue * factor);
    }

    @Override
    public String toString() {
        return xValue + ":" + yValue;
    }
}
