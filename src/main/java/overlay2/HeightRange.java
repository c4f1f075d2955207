package overlay2;

import app.core.ObjectList;
import app.geo2.Coordinate;
import app.geo2.MapMarker;
import app.geom.Point2d;
import app.geom.Polygon2;

/**
 * Report minimum and maximum altitude for a point.
 */
public class HeightRange extends AreaFeature {
    private String minText;
    private String maxText;
    private int minHeight;
    private int maxHeight;

    private String prefix;
    private String suffix;
    private Polygon2 source;

    /**
     * Returns metres. "FL" takes the digits after it, so "FL 050" and "FL050" give 1500. Unparsable "msl"
     * numbers give 0, any "agl" gives 0, "UNLTD" gives 1000000; anything else throws.
     */
    static int parseHeight(String hstr) {
        int height = 0;

        // Strings shorter than two characters throw here.
        if (hstr.charAt(0) == 'F' && hstr.charAt(1) == 'L') {
            int fl = Integer.valueOf(hstr.substring(2).trim()).intValue();
            height = feetToMetres(fl * 100);
        } else if (hstr.equalsIgnoreCase("msl")) {
            height = 0;
        } else if (hstr.endsWith("msl")) {
            String istr = hstr.substring(0, hstr.length() - 3).trim();
            // Chop off "fl"
            if (istr.endsWith("fl"))
                istr = istr.substring(0, istr.length() - 2);
            try {
                int amsl = Integer.valueOf(istr).intValue();
                height = feetToMetres(amsl);
            } catch (Exception e) {
                height = 0;
            }
        } else if (hstr.endsWith("agl")) {
            height = 0;
        } else {
            if (hstr.equals("UNLTD"))
                height = 1000000;
            else
                throw new RuntimeException("Unknown Height '" + hstr + "'");
        }
        return height;
    }

    /**
     * Integer arithmetic. Slight inaccuracy, but not enough to notice. And
     * whole metre is good enough!
     * Convert 100 ft to 30 m.
     */
    static int feetToMetres(int ft) {
        // Multiplies before dividing to keep precision; very large feet values overflow int.
        int metres = ft * 3 / 10;

        return metres;
    }

    public boolean appliesTo(Point2d worldPoint) {
        boolean result= source.contains(worldPoint);
        return result;
    }

    public boolean inRange(float alt) {
        // Both bounds are inclusive.
        boolean result = minHeight <= alt && alt <= maxHeight;
        return result;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public String describe() {
        return prefix + " " + suffix + " " + minText + "/" + maxText;
    }

    public boolean equals(Object obj) {
        if (obj instanceof HeightRange) {
            HeightRange other = (HeightRange) obj;
            // Equality rests on the description text and on the area's geometry.
            return describe().equals(other.describe()) && super.equals(obj);
        }
        return false;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setMaxText(String maxText) {
        this.maxText = maxText;
        maxHeight = parseHeight(maxText);
    }

    public int hashCode() {
        return describe().hashCode();
    }

    /**
     * Parses before storing, so a bad height string throws and leaves minText unchanged.
     */
    public void setMinText(String minText) {
        this.minHeight = parseHeight(minText);
        this.minText = minText;
    }

    /**
     * Rebuilds points from the polygon so the grid indexer can place this area in cells.
     */
    public void setSource(Polygon2 source) {
        this.source = source;
        ObjectList list= new ObjectList();
        for (Point2d p : source.getPoints()) {
            // Points2d are manipulated in terms of (x,y) => (lon,lat)
            MapMarker pf = new MapMarker(new Coordinate(p.y, p.x, 0));
            list.add(pf);
        }
        // Replaces points, so equality and hashing then follow the new polygon.
        this.points = (MapMarker[]) list.toArray(new MapMarker[list.size()]);
    }

    public String toString() {
        return describe();
    }

}
