/*
 * Captures microphone PCM audio through AudioRecord as 44.1 kHz, mono, 16-bit samples, with the
 * recorder created in the constructor. start() and stop() switch continuous recording on and off,
 * tracked by the recording flag. getPayload() reads one block; if recording is off, it starts and
 * stops the recorder around that single read. The format getters report this fixed setup.
 */
package app.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import app.core.AppLog;

import app.service2.Disposable;
import app.service2.AudioInput;

public class AudioCapture implements AudioInput, Disposable {

	/**
	 * Public and mutable; it is read only in the constructor, so changing it affects only
	 * instances created afterwards.
	 */
	public static int BUFFER_SIZE = 4096;

	private Handler handler;

	private boolean recording;
	private AudioRecord recorder = null;
	private int sampleRate;
	private int channelConfig;
	private int audioFormat;
	private int bitsPerSample;
	private int audioSource;
	private int bufferBytes;


	public AudioCapture() {
		this(null);
	}

	/**
	 * The handler is only stored here; the no-argument constructor passes null.
	 */
	public AudioCapture(Handler handler) {

		this.handler = handler;

		this.sampleRate = 44100;
		this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
		this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		this.bitsPerSample = 16;
		this.audioSource = MediaRecorder.AudioSource.MIC;
		// With the default of 4096, this is 4096 * 16 / 8 = 8192 bytes, passed to AudioRecord as
		// its buffer size.
		this.bufferBytes = ((AudioCapture.BUFFER_SIZE * 16) / 8);
		this.recorder = createRecorder();
		AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
	}

	private AudioRecord createRecorder() {
		return new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferBytes);
	}

	private byte[] readBuffer() {
		// With the defaults, 8192 * 16 / 8 = 16384 bytes are requested per payload.
		final int bufferSize = ((bufferBytes * bitsPerSample) / 8);
		byte[] audioData = new byte[bufferSize];
		// get blocks for processing if required
		if (recorder != null) {
			// tempStart records whether this call started the recorder itself, so it stops only a
			// recording it began and leaves a running one alone.
			boolean tempStart = false;
			if ( !recording ) {
				recorder.startRecording();
				tempStart = true;
			}
			recorder.read(audioData, 0, bufferSize);
			if ( tempStart ) {
				recorder.stop();
			}
		}
		// If recorder is null, the array comes back zero-filled.
		return audioData;
	}

	@Override
	public int getChannelCount() {
		// Maps the channel configuration to a count; any other configuration reports 0.
		if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
			return 1;
		}
		if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
			return 2;
		}
		return 0;
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public int getBitsPerSample() {
		return bitsPerSample;
	}

	@Override
	public byte[] getPayload() {
		return readBuffer();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void start() {
		try {
			if (!recording) {
				recording = true;
				recorder.startRecording();
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("AudioListenerService::start: " + e.getMessage(), e);
		}
	}

	@Override
	public void stop() {
		try {
			if (recording) {
				recording = false;
				recorder.stop();
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("AudioListenerService::stop: " + e.getMessage(), e);
		}
	}

}
