/*
 * Location entry equal to any location with the same name, so re-adding it replaces that entry
 * whatever the coordinates. It serializes under its own tag, so loading recreates this type.
 */
package app.history;

import app.geo.CoordinateFormat;
import app.geo2.Coordinate;

/**
 * Location-like history entry that compares by name only
 */
public class LastLocationEntry extends LocationEntry {

    public LastLocationEntry(String name, Coordinate coordinates) {
        super(name, coordinates);
    }

    public String serialize() {
        return "LastLocationEntry;" + CoordinateFormat.formatCoordinates(3, coordinates) + ";" + name;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LocationEntry)) return false;
        LocationEntry loca = (LocationEntry) obj;
        return name.equals(loca.name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 1;
    }

}
