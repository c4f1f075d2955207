package app.service2;

public interface HeartRateListener {
	
	void onHeartRate (long timeMillis, int heartRate);
	
	void onState (Named level, boolean gettingHr);
	
	void onError (int code, String message);
	
}
