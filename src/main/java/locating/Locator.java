package locating;

import app.geo.LocationProvider;

/**
 * Pauses and resumes the location updates of the current GPS client, for the time the app is sent
 * to the background by the system rather than left by the user.
 */
public class Locator {

	private LocationProvider paused;

	/**
	 * Stops the current GPS client when it is connected (state 3 is disconnected) and remembers
	 * it, so it can be resumed.
	 */
	public synchronized void pause() {
		final LocationProvider client = LocationProvider.current;
		if (client != null && client.getState() != 3 && !LocationProvider.isSpecialState(client.getState())) {
			client.stop();
			paused = client;
		}
	}

	/**
	 * Hands over the client stopped by pause and forgets it.
	 *
	 * @return the paused client, or null when none was paused
	 */
	synchronized LocationProvider takePaused() {
		final LocationProvider client = paused;
		paused = null;
		return client;
	}
}
