/*
 * Map item for a bare coordinate, with no track or icon; its key is the coordinate's string form.
 */
package waypoint;

import app.geo2.Coordinate;
import app.poi.Poi;

public class LocationEntry implements MapItem {
	private final Coordinate location;

	public LocationEntry(Coordinate location) {
		this.location = location;
	}

	@Override
	public Poi getTrack() {
		return null;
	}

	@Override
	public String getIcon() {
		return null;
	}
	@Override
	public Coordinate getLocation() {
		return location;
	}
	@Override
	public String getKey() {
		return location.toString();
	}

}
