package app.service2;

public interface Sensor2 {

	int getChannelCount();
	int getSampleRate();
	int getBitsPerSample();
	byte[] getPayload();
	void start();
	void stop();
	
}
