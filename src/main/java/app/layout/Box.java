/*
 * Rectangular layout node with accessors for its left, right, top and bottom edges and its
 * vertical center; its protected constructor passes false and a null start and end to Span.
 */
package app.layout;

import app.geo2.Coordinate;

public class Box extends Span {

    private Coordinate topY, leftX, rightX, bottomY, centerY;

    public Coordinate getLeftX() {
        return leftX;
    }

    public Coordinate getRightX() {
        return rightX;
    }

    public Coordinate getTopY() {
        return topY;
    }

    public Coordinate getBottomY() {
        return bottomY;
    }

    public Coordinate getCenterY() {
        return centerY;
    }


    protected Box () {
        super(false, null, null);
    }

}
