/*
 * Named coordinate in the history. Opening it moves the track view there and reports the entry
 * back to its store.
 */
package app.history;

import app.geo2.Coordinate;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Phase;
import app.geo.CoordinateFormat;

/**
 * Visited location record. Used also for: LastLocationEntry
 */
public class LocationEntry extends BaseEntry {
    protected String name;
    protected Coordinate coordinates;

    public LocationEntry(String n, Coordinate c) {
        name = n;
        coordinates = c;
    }

    public void open() {
        AppContext.getApplication().getTrackView().moveTo(Phase.SIXTH, coordinates);
        // With a HistoryStore, recordEntry re-adds the entry only when autoSave is set, which
        // moves it to the top of its folder.
        if (store != null)
            store.recordEntry(this);
    }

    public String serialize() {
        // Layout is type;coordinates;name, with the name last so it may contain ';' when parsed
        // back.
        return "LocationEntry" + ";" + CoordinateFormat.formatCoordinates(3, coordinates) + ";" + name;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LocationEntry)) return false;
        LocationEntry loca = (LocationEntry) obj;
        if (!name.equals(loca.name)) return false;
        if (coordinates.getLatitude() != loca.getCoordinates().getLatitude()) return false;
        if (coordinates.getLongitude() != loca.getCoordinates().getLongitude()) return false;
        return true;
    }


    public Coordinate getCoordinates() {
        return coordinates;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Hashes the name only, which stays consistent with equals because equal entries share a
        // name.
        return name.hashCode();
    }


}
