package app.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import app.service2.SoundDevice;
import app.service2.Session;

import javax.microedition.lcdui.ScreenFilter;

/**
 * The device's sound hardware as the alarm sounds use it: recording through the microphone,
 * playing sound files, alert tones and vibration.
 */
public class SoundHardware implements SoundDevice {

	/**
	 * How long an alarm vibrates, in milliseconds.
	 */
	private static final int VIBRATE_MILLIS = 1000;

	/**
	 * The extension of recorded files: VoiceRecorder writes 3GPP files.
	 */
	private static final String RECORDING_EXTENSION = "3gp";

	private final Context context;

	public SoundHardware(Context context) {
		this.context = context;
	}

	private Vibrator getVibrator() {
		return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Vibrates once for an alarm.
	 */
	@Override
	public void vibrate() {
		Vibrator vibrator = getVibrator();
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MILLIS);
		}
	}

	/**
	 * Opens a recording into the given file; its start() starts recording.
	 */
	@Override
	public Session openRecording(String path) {
		return VoiceRecorder.create(path);
	}

	/**
	 * @return true when the device can vibrate
	 */
	@Override
	public boolean canVibrate() {
		Vibrator vibrator = getVibrator();
		return vibrator != null && vibrator.hasVibrator();
	}

	/**
	 * Opens the sound file for playing; null when it cannot be played.
	 */
	@Override
	public Session openPlayer(String path) {
		return SoundPlayer.create(path);
	}

	/**
	 * @return true when the device can play sound files
	 */
	@Override
	public boolean canPlay() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
	}

	/**
	 * @return the file extension of recordings
	 */
	@Override
	public String getRecordingExtension() {
		return RECORDING_EXTENSION;
	}

	/**
	 * @return true when the device can record sound
	 */
	@Override
	public boolean canRecord() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/**
	 * Plays the tone of the alert kind.
	 */
	@Override
	public void playAlert(ScreenFilter screenFilter) {
		screenFilter.test(context);
	}

}
