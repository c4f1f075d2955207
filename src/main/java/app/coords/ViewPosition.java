package app.coords;

/**
 * State of the map view for a frame; a renderer keeps its own copy.
 */
public class ViewPosition {

    /** Map scale. */
    public double c;

    public void copyFrom(ViewPosition other) {
        this.c = other.c;
    }
}
