/*
 * Declares vibration, recording and playback sessions for a path, capability checks and an alert
 * played with a ScreenFilter.
 */
package app.service2;

import javax.microedition.lcdui.ScreenFilter;

public interface SoundDevice {

	void vibrate();
	
	Session openRecording(String path);
	
	boolean canVibrate();
	
	Session openPlayer(String path);
	
	boolean canPlay();

	String getRecordingExtension();

	boolean canRecord();

	void playAlert(ScreenFilter screenFilter);
	
}
