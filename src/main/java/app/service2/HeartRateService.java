/*
 * Declares a named heart-rate source whose state converts to and from a string, which ServiceHub
 * stores in settings.
 */
package app.service2;

public interface HeartRateService {
	
	boolean isAvailable ();
	void releaseAccess ();
	int getHeartRate ();
	String encodeState (Named state);
	Named decodeState (String str);
	String getName ();
	
	void subscribe (HeartRateListener listener, Named state, long timeMillis) throws Exception;
	
	void unsubscribe (HeartRateListener listener, long timeMillis) throws Exception;
	
}
