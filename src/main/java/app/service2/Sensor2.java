package app.service2;

public interface Sensor2 {

	int getHeartRate();
	int getStatus();
	int getBatteryLevel();
	byte[] getPayload();
	void start();
	void stop();
	
}
