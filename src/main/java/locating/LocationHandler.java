package locating;

import app.geo.LocationProvider;

/**
 * Resumes the location updates that the locator paused.
 */
public class LocationHandler {

	/**
	 * The start mode of a reconnect, as the app uses it when it connects to the GPS again.
	 */
	private static final int MODE_RECONNECT = 1;

	private final Locator locator;

	public LocationHandler(Locator locator) {
		this.locator = locator;
	}

	/**
	 * Starts the GPS client paused by the locator again; does nothing when none was paused.
	 */
	public void resume() {
		final LocationProvider client = locator.takePaused();
		if (client != null) {
			client.startWithMode(MODE_RECONNECT);
		}
	}
}
