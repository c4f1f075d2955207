/*
 * Holds a coordinate with request flags and two zoom values that stay -1 until set; wrap returns
 * null for a null coordinate.
 */
package app.maps2;

import app.geo2.Coordinate;

public class TileRequest {

    public Coordinate source;
    public boolean active;
    public boolean pending;
    public float zoom = -1;
    public double zoomLevel = -1;

    public static TileRequest wrap(Coordinate c) {
        if (c != null) {
            TileRequest req = new TileRequest();
            req.source = c;
            return req;
        }
        return null;
    }
}
