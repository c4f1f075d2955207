/*
 * Computes axis-aligned bounding boxes for GeoJSON geometries, and the great-circle distance
 * between two points. bounds picks a typed method by the geometry's concrete class. Each typed
 * method flattens its geometry into a point list through GeometryPoints and passes it to boundsOf,
 * which scans for the extreme longitudes and latitudes. Geometry collections recurse: each child's
 * box is turned back into its four corner points, and those corners are bounded together. Polygon
 * boxes keep each ring's closing coordinate, since wrap exclusion is passed as false.
 */
package geometry;

import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.GeometryCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;

import java.util.ArrayList;
import java.util.List;

public final class GeometryBounds {

    /**
     * Returns {minLongitude, minLatitude, maxLongitude, maxLatitude} in the same order as
     * boundsOf, and the collection branch relies on that order.
     */
    public static double[] bounds(Geometry geometry) {
        if (geometry instanceof Point) {
            return pointBounds((Point)geometry);
        } else if (geometry instanceof MultiPoint) {
            return multiPointBounds((MultiPoint)geometry);
        } else if (geometry instanceof LineString) {
            return lineBounds((LineString)geometry);
        } else if (geometry instanceof MultiLineString) {
            return multiLineBounds((MultiLineString)geometry);
        } else if (geometry instanceof Polygon) {
            return polygonBounds((Polygon)geometry);
        } else if (geometry instanceof MultiPolygon) {
            return multiPolygonBounds((MultiPolygon)geometry);
        } else if (geometry instanceof GeometryCollection) {
            // collect the corners of every child's box and bound them together
            List points = new ArrayList();

            // Nested collections are handled by the recursive call. A child box {1, 2, 3, 4} adds
            // the corners (1,2), (3,2), (3,4) and (1,4).
            for(Geometry child : ((GeometryCollection)geometry).geometries()) {
                double[] childBounds = bounds(child);
                points.add(Point.fromLngLat(childBounds[0], childBounds[1]));
                points.add(Point.fromLngLat(childBounds[2], childBounds[1]));
                points.add(Point.fromLngLat(childBounds[2], childBounds[3]));
                points.add(Point.fromLngLat(childBounds[0], childBounds[3]));
            }

            return multiPointBounds(MultiPoint.fromLngLats(points));
        } else {
            // A null geometry fails every instanceof test and reaches this branch, so it ends in a
            // NullPointerException from getClass rather than this message.
            throw new RuntimeException("Unknown geometry class: " + String.valueOf(geometry.getClass()));
        }
    }

    public static double[] lineBounds(LineString line) {
        return boundsOf(GeometryPoints.lineCoordinates(line));
    }

    public static double[] multiLineBounds(MultiLineString multiLine) {
        return boundsOf(GeometryPoints.multiLineCoordinates(multiLine));
    }

    public static double[] multiPointBounds(MultiPoint multiPoint) {
        return boundsOf(GeometryPoints.multiPointCoordinates(multiPoint));
    }

    public static double[] multiPolygonBounds(MultiPolygon multiPolygon) {
        return boundsOf(GeometryPoints.multiPolygonCoordinates(multiPolygon, false));
    }

    public static double[] pointBounds(Point point) {
        return boundsOf(GeometryPoints.pointCoordinates(point));
    }

    public static double[] polygonBounds(Polygon polygon) {
        return boundsOf(GeometryPoints.polygonCoordinates(polygon, false));
    }

    // returns {minLongitude, minLatitude, maxLongitude, maxLatitude}
    private static double[] boundsOf(List<Point> points) {
        // Starting at +infinity for the minimums and -infinity for the maximums lets the first
        // point set all four slots. An empty list returns these values unchanged.
        double[] box = new double[]{Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};

        for(Point point : points) {
            // Each slot is compared on its own. For the points (10,-5) then (4,7), the box becomes
            // {10,-5,10,-5} and then {4,-5,10,7}.
            if (box[0] > point.longitude()) {
                box[0] = point.longitude();
            }

            if (box[1] > point.latitude()) {
                box[1] = point.latitude();
            }

            if (box[2] < point.longitude()) {
                box[2] = point.longitude();
            }

            if (box[3] < point.latitude()) {
                box[3] = point.latitude();
            }
        }

        return box;
    }

    // haversine distance, converted to the given units
    public static double distance(Point from, Point to, String units) {
        // The coordinate differences and both latitudes are converted to radians before any
        // trigonometry.
        double deltaLat = UnitConversion.toRadians(to.latitude() - from.latitude());
        double deltaLon = UnitConversion.toRadians(to.longitude() - from.longitude());
        double fromLat = UnitConversion.toRadians(from.latitude());
        double toLat = UnitConversion.toRadians(to.latitude());
        // The haversine term is sin²(Δlat/2) + sin²(Δlon/2)·cos(lat1)·cos(lat2). For two equator
        // points 90° apart it is sin²(π/4) = 0.5.
        double haversine = Math.pow(Math.sin(deltaLat / 2), 2) + Math.pow(Math.sin(deltaLon / 2), 2) * Math.cos(fromLat) * Math.cos(toLat);
        double sqrtHaversine = Math.sqrt(haversine);
        double sqrtRest = Math.sqrt(1 - haversine);
        // atan2(√a, √(1−a)) gives half the central angle. With a = 0.5 that is π/4, so the angle
        // passed on is π/2. Identical points give a = 0 and a distance of 0.
        double halfAngle = Math.atan2(sqrtHaversine, sqrtRest);
        // The central angle, in radians, is handed to UnitConversion.convertDistance together with
        // the requested units string.
        return UnitConversion.convertDistance(2 * halfAngle, units);
    }
}
