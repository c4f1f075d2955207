/*
 * Layout node holding a start and an end coordinate; the fixed flag it is built with is handed to
 * Node as its enabled flag.
 */
package app.layout;

import app.geo2.Coordinate;

public class Span extends Node {

    private Coordinate start, end;

    public Span(boolean fixed, Coordinate start, Coordinate end) {
        super(fixed);
        this.start = start;
        this.end = end;
    }

    public Coordinate getEndY() {
        return end ;
    }

    public Coordinate getStartX() {
        return start;
    }

}
