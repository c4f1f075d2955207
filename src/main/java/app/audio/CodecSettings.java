package app.audio;

/**
 * Describes raw PCM audio: sample rate in Hz, channel count and sample width in bits. The sample
 * width is the format: setFormat takes the bits per sample (16 for 16-bit PCM).
 */
public class CodecSettings
{
		private int sampleRate;
		private int channels;
		private int bitsPerSample;
		private int totalSamples;


		public int getSampleRate ()
		{
				return sampleRate;
		}


		public void setSampleRate (int sampleRate)
		{
				this.sampleRate = sampleRate;
		}


		public int getChannels ()
		{
				return channels;
		}


		public void setChannels (int channels)
		{
				this.channels = channels;
		}


		public int getBitsPerSample ()
		{
				return bitsPerSample;
		}


		public void setFormat (int bitsPerSample)
		{
				this.bitsPerSample = bitsPerSample;
		}


		/**
		 * Number of samples the described audio holds, as recorded by whoever filled in the settings.
		 */
		public int getTotalSamples ()
		{
				return totalSamples;
		}


		public void setTotalSamples (int totalSamples)
		{
				this.totalSamples = totalSamples;
		}


		public String toString ()
		{
				StringBuffer sb = new StringBuffer ();
				sb.append ("sample rate: " + sampleRate + "\n");
				sb.append ("channels: " + channels + "\n");
				sb.append ("bits per sample: " + bitsPerSample);
				return sb.toString ();
		}
}
