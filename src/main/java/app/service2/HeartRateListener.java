/*
 * Receives timestamped heart-rate readings, state changes and connection-state updates.
 */
package app.service2;

public interface HeartRateListener {
	
	void onHeartRate (long timeMillis, int heartRate);
	
	void onState (Named level, boolean gettingHr);
	
	void onConnectionState (int state, String message);
	
}
