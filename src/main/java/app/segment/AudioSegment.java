package app.segment;

import app.audio.AudioBuffer;

/**
 * A range of samples of an AudioBuffer, from startSamples (inclusive) to endSamples (exclusive);
 * the samples themselves stay in the buffer.
 */
public class AudioSegment
{
		public AudioSegment (AudioBuffer buffer, int startSamples, int endSamples)
		{
				if (startSamples < 0 || endSamples < startSamples)
				{
						throw new IllegalArgumentException ("bad sample range " + startSamples + ".." + endSamples);
				}
				this.buffer = buffer;
				this.startSamples = startSamples;
				this.endSamples = endSamples;
		}


		private final AudioBuffer buffer;
		private final int startSamples;
		private final int endSamples;
}
