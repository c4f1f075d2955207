package app.coords;

/**
 * Mutable point on the screen, in pixels; filled by the viewport's projection.
 */
public class ScreenPoint {

    public double x;
    public double y;
}
