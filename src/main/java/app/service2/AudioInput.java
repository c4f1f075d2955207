/*
 * Declares an audio source that reports its format and payload and is started and stopped.
 */
package app.service2;

public interface AudioInput {

	int getChannelCount();
	int getSampleRate();
	int getBitsPerSample();
	byte[] getPayload();
	void start();
	void stop();
	
}
