/*
 * Records microphone audio to a 3GPP file encoded as AMR-NB through a MediaRecorder, which is
 * prepared in the constructor. start(), stop() and release() act on that recorder, and each does
 * nothing once release() has nulled it.
 */
package app.media;

import app.io.FileJob;
import android.media.MediaRecorder;

import app.core.AppLog;

import app.service2.Session;

public class VoiceRecorder implements Session {

	private MediaRecorder recorder;

	public static Session create(String outputFile) {
		FileJob.stripFileScheme(outputFile);
		return new VoiceRecorder(outputFile);
	}

	private VoiceRecorder(String outputFile) {
		prepare(outputFile);
	}

	private void prepare(String outputFile) {
		// The setters follow MediaRecorder's required order: audio source, then output format,
		// then output file and encoder, then prepare().
		MediaRecorder r = new MediaRecorder();
		r.setAudioSource(MediaRecorder.AudioSource.MIC);
		r.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		outputFile = FileJob.stripFileScheme(outputFile);
		r.setOutputFile(outputFile);
		r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			r.prepare();
		} catch (Exception ex) {
			AppLog.logErrorTrace("Creating media recorder failed! " + ex.getMessage(), ex);
		}
		// The recorder is stored even when prepare() threw; that failure is only logged.
		recorder = r;
	}

	@Override
	public void release() {
		if (recorder != null) {
			// reset() runs before release(), and the field is nulled so later start() and stop()
			// calls do nothing.
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void start() {
		if(recorder != null){
			recorder.start();
		}
	}

	@Override
	public void stop() {
		if (recorder != null) {
			recorder.stop();
		}
	}

}
