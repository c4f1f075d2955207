/*
 * Decides frame by frame whether a whistle is present. A frame's loudness is compared with
 * sensitivity times the mean of recent levels, and only louder frames reach the recognizer.
 * configure or setHistorySize must run first, because history is created only there.
 */
package app.media;

import app.audio.CodecSettings;
import app.codec.WhistleRecognizer;
import app.stats.RingBuffer;

public class WhistleAnalyzer {

	private int historySize;
	CodecSettings format;
	WhistleRecognizer detector;
	private RingBuffer history;

	public int averageLevel(byte[] inputBuffer) {
		int net = 0;
		// Reads pairs of bytes; an odd-length buffer throws on the last index, and an empty one
		// gives a level of 0.
		for (int i = 0; i < inputBuffer.length; i += 2) {
			// 16-bit little-endian sample
			short ns = (short) ((inputBuffer[i] & 0xFF) | inputBuffer[i + 1] << 8);
			net += java.lang.Math.abs(ns);
		}
		// The integer division happens before halving. Samples 100 and -300 in 4 bytes give net
		// 400, then 400/4 = 100, then a level of 50.
		return inputBuffer.length == 0 ? 0 : (int) (0.5F * (net / inputBuffer.length));
	}


	public boolean isWhistle(byte[] amPerf) {
		return detectWhistle(amPerf, 1.75);
	}

	public boolean detectWhistle(byte[] amPerf, double sensitivity) {
		if (amPerf == null) {
			return false;
		}

		// The baseline is taken before the current level is added, so a frame is judged only
		// against earlier frames. At sensitivity 1.75, an average of 100 gives a threshold of 175.
		double average = history.sum(0) / historySize;

		double threshold = sensitivity * average;

		int amAverage = averageLevel(amPerf);
		history.add(amAverage);

		if (amAverage <= threshold || detector == null) {
			return false;	
		}

		System.currentTimeMillis();


		boolean result = detector.matches(amPerf);


		System.currentTimeMillis();


		return result;

	}

	public void configure(int sampleRate, int channels, int format) {
		this.format = new CodecSettings();
		this.format.setSampleRate(sampleRate);
		this.format.setChannels(channels);
		this.format.setFormat(format);

		this.detector = new WhistleRecognizer(this.format);

		int length = 15;
		setHistorySize(length);
	}

	public void setHistorySize(int size) {
		// At least 1, so the division in detectWhistle never divides by zero. Each call drops
		// earlier levels by creating a new buffer.
		historySize = Math.max(1, size);

		history = new RingBuffer(historySize , 1);
	}

}
