/*
 * Wraps raw sample bytes together with their CodecSettings and turns them into 16-bit sample
 * values, a duration in seconds and a readable duration string. It also hands itself to
 * AudioSegment to cut sample ranges. The duration comes from the format's total sample count, not
 * from the length of the byte array.
 */
package app.audio;

import java.io.Serializable;

import app.segment.AudioSegment;

public class AudioBuffer implements Serializable
{
		private static final long serialVersionUID = 1L;

		public AudioBuffer(CodecSettings format, byte[] data)
		{
				this.format = format;
				this.data = data;
		}
		
		
		/**
		 * Assembles each sample little-endian from bytesPerSample consecutive bytes; for 16-bit
		 * data the bytes 0x34, 0x12 give 0x1234. Bytes left over that don't fill a whole sample
		 * are dropped by the integer division.
		 */
		public short[] toShorts ()
		{
				int bytesPerSample = format.getBitsPerSample() / 8;
				int sampleCount = data.length / bytesPerSample;
				short[] samples = new short[sampleCount];
				
				int byteCounter = 0;
				
				for (int i = 0; i < sampleCount; i++)
				{
						short sample = 0;

						for (int s = 0; s < bytesPerSample; s++)
						{
								// Masking with 0xFF stops sign extension, so byte -1 adds 0x00FF
								// rather than 0xFFFF.
								short byteVal = (short)(data[byteCounter] & 0xFF);
								byteVal <<= s * 8;
								sample |= byteVal;
								byteCounter++;
						}
						samples[i] = sample;
				}
				
				return samples;
		}
		
		
		public AudioSegment createSegment (int startSamples, int endSamples)
		{
				return new AudioSegment (this, startSamples, endSamples);
		}

		
		public CodecSettings getFormat ()
		{
				return format;
		}
		

		public float getDuration()
		{
        // The cast to float comes before the division so the result keeps its fraction; 441000
        // samples at 44100 Hz give 10.0 seconds.
        return (float) format.getTotalSamples() / format.getSampleRate();
		}
		
		
		public String getDurationText ()
		{
        float duration = getDuration();
        
        // For 3725.5 s the seconds are 5.5, the minutes 3725 / 60 = 62, then 62 % 60 = 2, and the
        // hours 1, which prints "1:2:5.5".
        float se = duration % 60;
				int mi = (int)(duration) / 60 % 60;
				int ho = (int)(duration / 3600);
				
				StringBuffer sb = new StringBuffer();
        
        // Zero leading parts are left out, so 65 s prints as "1:5.0" without padding.
        if (ho > 0) { sb.append (ho + ":"); }
        if (ho > 0 || mi > 0) { sb.append (mi + ":"); }
        sb.append (se);
				
				return sb.toString();
		}
		
		
		public String toString()
		{
				StringBuffer res = new StringBuffer (format.toString());
        res.append ("\n");
				res.append ("length: " + getDurationText());
				return res.toString();
		}
		
		
		private CodecSettings format;
		private byte[] data;
}
