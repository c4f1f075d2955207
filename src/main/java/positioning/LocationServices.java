package positioning;

import locating.LocationFilter;
import locating.LocationHandler;
import locating.LocationSource;
import locating.Locator;

/**
 * The app's location services in one place: the locator that pauses location updates, the
 * handler that resumes them, the current position and the fix filter.
 */
public class LocationServices {

	private static LocationServices instance;

	private final Locator locator = new Locator();
	private final LocationHandler locationHandler = new LocationHandler(locator);
	private final LocationSource locationSource = new LocationSource();
	private final LocationFilter locationFilter = new LocationFilter();

	public static synchronized LocationServices getInstance() {
		if (instance == null) {
			instance = new LocationServices();
		}
		return instance;
	}

	public Locator getLocator() {
		return locator;
	}

	public LocationHandler getLocationHandler() {
		return locationHandler;
	}

	public LocationSource getLocationSource() {
		return locationSource;
	}

	public LocationFilter getLocationFilter() {
		return locationFilter;
	}
}
