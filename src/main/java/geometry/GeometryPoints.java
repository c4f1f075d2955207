/*
 * Flattens GeoJSON geometries into one ordered list of Points. Each public method creates a new
 * ArrayList and passes it to a private collector. The collector appends coordinates in nesting
 * order (polygons, then rings, then points) and returns that same list, so callers get a list
 * separate from the geometry's own. The polygon variants can drop the last point of every ring
 * when excludeWrapCoord is set.
 */
package geometry;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;

import java.util.ArrayList;
import java.util.List;

public final class GeometryPoints {

    public static List<Point> lineCoordinates(LineString line) {
        // The raw ArrayList is accepted through an unchecked conversion to List<Point>.
        return collectLine(new ArrayList(), line);
    }

    public static List<Point> multiLineCoordinates(MultiLineString multiLine) {
        return collectMultiLine(new ArrayList(), multiLine);
    }

    public static List<Point> multiPointCoordinates(MultiPoint multiPoint) {
        return collectMultiPoint(new ArrayList(), multiPoint);
    }

    public static List<Point> multiPolygonCoordinates(MultiPolygon multiPolygon, boolean excludeWrapCoord) {
        return collectMultiPolygon(new ArrayList(), multiPolygon, excludeWrapCoord);
    }

    public static List<Point> pointCoordinates(Point point) {
        return collectPoint(new ArrayList(), point);
    }

    public static List<Point> polygonCoordinates(Polygon polygon, boolean excludeWrapCoord) {
        return collectPolygon(new ArrayList(), polygon, excludeWrapCoord);
    }

    private static List<Point> collectLine(List<Point> points, LineString line) {
        // Appends the line's coordinates in their stored order.
        points.addAll(line.coordinates());
        return points;
    }

    private static List<Point> collectMultiLine(List<Point> points, MultiLineString multiLine) {
        // Lines are visited in order, so the points of one line all come before the points of the
        // next.
        for(int line = 0; line < multiLine.coordinates().size(); ++line) {
            points.addAll(multiLine.coordinates().get(line));
        }

        return points;
    }

    private static List<Point> collectMultiPoint(List<Point> points, MultiPoint multiPoint) {
        points.addAll(multiPoint.coordinates());
        return points;
    }

    // when excludeWrapCoord is set, the closing point of each ring is skipped
    private static List<Point> collectMultiPolygon(List<Point> points, MultiPolygon multiPolygon, boolean excludeWrapCoord) {
        for(int polygon = 0; polygon < multiPolygon.coordinates().size(); ++polygon) {
            for(int ring = 0; ring < multiPolygon.coordinates().get(polygon).size(); ++ring) {
                // The bound is size minus 1 when excluding. A closed square ring of 5 points
                // yields 4, and an empty ring gives a bound of -1, so the loop does not run.
                // Polygons, their rings, and points within each ring keep their stored order.
                for(int index = 0; index < multiPolygon.coordinates().get(polygon).get(ring).size() - (excludeWrapCoord ? 1 : 0); ++index) {
                    points.add(multiPolygon.coordinates().get(polygon).get(ring).get(index));
                }
            }
        }

        return points;
    }

    private static List<Point> collectPoint(List<Point> points, Point point) {
        points.add(point);
        return points;
    }

    private static List<Point> collectPolygon(List<Point> points, Polygon polygon, boolean excludeWrapCoord) {
        for(int ring = 0; ring < polygon.coordinates().size(); ++ring) {
            // Rings are read in stored order, so the points of the first ring precede those of any
            // later rings. The same minus-one rule as in collectMultiPolygon drops each ring's
            // closing point.
            for(int index = 0; index < polygon.coordinates().get(ring).size() - (excludeWrapCoord ? 1 : 0); ++index) {
                points.add(polygon.coordinates().get(ring).get(index));
            }
        }

        return points;
    }
}
