/*
 * Parses one configuration line through StringMap into an atlas entry with a name, an optional
 * description, an optional opening point and a bounding box, and appendTo writes the same keys
 * back out. getLocation prefers the parsed opening point and otherwise uses the box centre.
 * getAlias turns the constructor's index into a key, which AtlasLayer appends to its path.
 */
package app.atlas;

import app.core.ConfigTable;
import app.core.StringMap;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;

public class AtlasInfo {

    private int index;
    private BoundingBox bbox;
    private String name;
    private String description;
    private Coordinate openLocation;

    public AtlasInfo(int index, String line) {
        this.index = index;
        ConfigTable map = new StringMap(line);
        name = map.getString("name");
        description = map.getString("description");
        String ol = map.getString("openlocation");
        if (ol != null && ol.length() > 0) {
            // The value is read as "longitude,latitude": parts[1] is passed first as latitude and
            // parts[0] second as longitude. This matches the order appendTo writes.
            String[] parts = ol.split(",");
            openLocation = new Coordinate(Double.valueOf(parts[1]), Double.valueOf(parts[0]), 0F);
        }
        // Unlike openlocation, bbox has no emptiness check. Its four comma-separated numbers are
        // read in minX,minY,maxX,maxY order, so fewer than four parts throws
        // ArrayIndexOutOfBoundsException.
        String bb = map.getString("bbox");
        String[] parts = bb.split(",");
        bbox = new BoundingBox(Double.valueOf(parts[0]), Double.valueOf(parts[1]),
            Double.valueOf(parts[2]), Double.valueOf(parts[3]));
    }

    public BoundingBox getBbox() {
        return bbox;
    }

    public String getDescription() {
        return description;
    }

    /**
     * For example, index 3 gives "alias3".
     */
    public String getAlias() {
        return "alias" + index;
    }

    public String getName() {
        return name;
    }

    public Coordinate getLocation() {
        return openLocation != null ? openLocation : getBbox().getCenter();
    }

    /**
     * Writes name first and bbox last. The optional keys appear only when set, and there is no
     * trailing semicolon after the bbox values.
     */
    public StringBuffer appendTo(StringBuffer buffer) {
        buffer.append("name=");
        buffer.append(name);
        buffer.append(";");
        if (description != null) {
            buffer.append("description=");
            buffer.append(description);
            buffer.append(";");
        }
        if (openLocation != null) {
            buffer.append("openlocation=");
            buffer.append(openLocation.getLongitude() + "," + openLocation.getLatitude());
            buffer.append(";");
        }
        buffer.append("bbox=");
        buffer.append(bbox.getMinX());
        buffer.append(",");
        buffer.append(bbox.getMinY());
        buffer.append(",");
        buffer.append(bbox.getMaxX());
        buffer.append(",");
        buffer.append(bbox.getMaxY());

        return buffer;
    }
}
