package app.maps2;

import org.oscim.core.GeoPoint;
import app.geo2.Coordinate;
import org.oscim.layers.PathLayer;
import org.oscim.map.Map;

/**
 * Draws an arrow from the map center towards a given location.
 */
public class RouteArrowLayer extends PathLayer {

    private boolean visible;
    private Coordinate location;
    private boolean smoothed;

    /**
     * @param map    the map object this layer belongs to
     */
    public RouteArrowLayer(Map map, int color, float width) {
        super(map, color, width);
    }

    /**
     * Rebuilds the arrow from the map center towards the location, if one is set.
     */
    public void updateArrow() {
        // The old points are always cleared, so without a location the arrow disappears.
        clearPath();

        float scale = (float) mMap.getMapPosition().scale;
        if (this.location != null) {
            GeoPoint center = mMap.viewport().fromScreenPoint(mMap.getWidth() / 2, mMap.getHeight() / 2);
            GeoPoint bottom = mMap.viewport().fromScreenPoint(0.0f, mMap.getHeight() / 2);
            GeoPoint dest = new GeoPoint(location.getLatitude(), location.getLongitude());

            float x0 = (float) center.getLongitude();
            float y0 = (float) center.getLatitude();
            float x1 = (float) dest.getLongitude();
            float y1 = (float) dest.getLatitude();
            float x2 = (float) bottom.getLongitude();

            float tx = x1 - x0;
            float ty = y1 - y0;
            // This is the distance to the destination in degrees, not an angle; it is also used to
            // make the unit vector below.
            float angle = (float) Math.sqrt(tx * tx + ty * ty);
            // Half the screen width in degrees of longitude, which limits the arrow length.
            float dx = Math.abs(x2 - x0);
            float dxy = (100.0f / scale);
            float baseRatio = 0.0f;
            float wi;
            float le;
            // When smoothed, the arrow is at most 80% of half the screen and two thirds of the
            // distance, with a head of 0.2 of 100 / scale.
            if (smoothed) {
                wi = dx * 0.8f;
                le = Math.min(wi, angle * 0.667f);
                baseRatio = 0.2f;
            } else {
                wi = dx * 1.0f;
                le = angle;
            }

            // A zero distance would divide by zero when making the unit vector, so it draws
            // nothing.
            if (angle > 0) {
                // In the smoothed mode, arrows not longer than the head base are left out.
                if (le > wi * baseRatio) {
                    float ux = tx / angle;
                    float uy = ty / angle;
                    x2 = x0 + le * ux;
                    float y2 = y0 + le * uy;

                    float base = baseRatio * dxy;
                    float bdx = ux * base; // x-component along the arrow
                    float bdy = uy * base; // y-component along the arrow

                    float x3 = x2 - bdx; // center of the triangle base
                    float y3 = y2 - bdy;

                    float aux = -uy * base; // x offset perpendicular to the arrow

                    // tip, base center and base corners
                    GeoPoint l0 = new GeoPoint(y2, x2);
                    GeoPoint l1 = new GeoPoint(y3, x3);
                    // The corners use bdx as a latitude offset, which is perpendicular to the
                    // arrow only when ux and uy are in the same units.
                    GeoPoint l2 = new GeoPoint(y3 + bdx, x3 + aux);
                    GeoPoint l3 = new GeoPoint(y3 - bdx, x3 - aux);
                    // Point order: center, base center, one corner, tip, other corner, back to
                    // base center, giving the shaft and a closed triangle.
                    addPoint(center);
                    addPoint(l1);
                    addPoint(l2);
                    addPoint(l0);
                    addPoint(l3);
                    addPoint(l1);
                }
            }
        }
    }

    public void setLocation(Coordinate location, boolean visible, boolean smooth) {
        this.location = location;
        this.visible = visible;
        this.smoothed = smooth;
    }
}
