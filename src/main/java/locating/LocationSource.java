package locating;

import app.geo.LocationProvider;
import app.geo2.Coordinate;
import app.geo2.GpsFix;

/**
 * The current position as the GPS client last reported it.
 */
public class LocationSource {

	/**
	 * The position of the last fix of the current GPS client; null without a client or a fix.
	 */
	public Coordinate getLocation() {
		final LocationProvider client = LocationProvider.current;
		if (client == null) {
			return null;
		}
		final GpsFix fix = client.getLastLocation();
		return fix != null && fix.isFixed() ? fix.getLocation() : null;
	}
}
