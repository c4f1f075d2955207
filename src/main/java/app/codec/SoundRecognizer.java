package app.codec;

import app.audio.CodecSettings;

/**
 * Decides whether one buffer of raw little-endian PCM audio holds a specific kind of sound.
 * Subclasses set the limits in initParameters(); process() accepts a buffer only when every
 * measure lies inside its limits:
 * <ul>
 * <li>frequency of the strongest spectrum bin, in Hz: minPeakHz..maxPeakHz</li>
 * <li>mean intensity of the kept spectrum bins: above minIntensity, at most maxIntensity</li>
 * <li>standard deviation of the kept spectrum scaled to its peak (0..1): minDeviation..maxDeviation</li>
 * <li>number of zero crossings of the signal in the buffer: minCrossings..maxCrossings</li>
 * </ul>
 * The spectrum is the magnitude of a Hamming-windowed FFT over the whole buffer, limited to the
 * band minBandHz..maxBandHz Hz, in which only the keptBins strongest bins are kept and the others
 * count as noise (zero). Samples are in 16-bit units; 8-bit samples are scaled up to that range.
 */
public abstract class SoundRecognizer {

   protected final CodecSettings settings;

   protected double minPeakHz;
   protected double maxPeakHz;
   protected double minIntensity;
   protected double maxIntensity;
   protected float minDeviation;
   protected float maxDeviation;
   protected int minBandHz;
   protected int maxBandHz;
   protected int minCrossings;
   protected int maxCrossings;
   protected int keptBins;

   public SoundRecognizer(CodecSettings settings) {
      this.settings = settings;
      initParameters();
   }

   /**
    * Sets the limits used by process().
    */
   protected abstract void initParameters();

   /**
    * @param data raw sample bytes in the format of the settings; the number of sample frames
    *             must be a power of two (the FFT length), otherwise the buffer is rejected
    * @return true when the buffer passes all limits
    */
   protected boolean process(byte[] data) {
      if (data == null) {
         return false;
      }
      int bytesPerSample = settings.getBitsPerSample() / 8;
      int channels = Math.max(1, settings.getChannels());
      if (bytesPerSample < 1 || bytesPerSample > 2 || settings.getSampleRate() <= 0) {
         return false;
      }
      int frames = data.length / (bytesPerSample * channels);
      if (frames < 2 || Integer.bitCount(frames) != 1) {
         return false;
      }

      double[] signal = readSignal(data, frames, bytesPerSample, channels);

      int crossings = countZeroCrossings(signal);
      if (crossings < minCrossings || crossings > maxCrossings) {
         return false;
      }

      double[] spectrum = magnitudes(signal);
      double binWidth = (double) settings.getSampleRate() / frames;
      int lower = Math.max(0, (int) (minBandHz / binWidth));
      int upper = Math.min(spectrum.length - 1, (int) (maxBandHz / binWidth));
      if (upper < lower) {
         return false;
      }
      double[] band = new double[upper - lower + 1];
      System.arraycopy(spectrum, lower, band, 0, band.length);
      keepStrongest(band, keptBins);

      int peak = 0;
      double total = 0;
      for (int i = 0; i < band.length; i++) {
         total += band[i];
         if (band[i] > band[peak]) {
            peak = i;
         }
      }

      double frequency = (peak + lower) * binWidth;
      if (frequency < minPeakHz || frequency > maxPeakHz) {
         return false;
      }

      double intensity = total / band.length;
      if (intensity <= minIntensity || intensity > maxIntensity) {
         return false;
      }

      double deviation = scaledDeviation(band, band[peak]);
      return deviation >= minDeviation && deviation <= maxDeviation;
   }

   /**
    * Little-endian signed samples (8-bit ones unsigned around 128), channels averaged per frame.
    */
   private static double[] readSignal(byte[] data, int frames, int bytesPerSample, int channels) {
      double[] signal = new double[frames];
      int pos = 0;
      for (int f = 0; f < frames; f++) {
         double sum = 0;
         for (int c = 0; c < channels; c++) {
            if (bytesPerSample == 2) {
               sum += (short) ((data[pos] & 0xFF) | (data[pos + 1] << 8));
            } else {
               sum += ((data[pos] & 0xFF) - 128) * 256;
            }
            pos += bytesPerSample;
         }
         signal[f] = sum / channels;
      }
      return signal;
   }

   private static int countZeroCrossings(double[] signal) {
      int count = 0;
      for (int i = 1; i < signal.length; i++) {
         if ((signal[i - 1] >= 0) != (signal[i] >= 0)) {
            count++;
         }
      }
      return count;
   }

   /**
    * Magnitudes of the first half of the FFT of the Hamming-windowed signal; bin i stands for
    * i * sampleRate / signal.length Hz. The length must be a power of two.
    */
   private static double[] magnitudes(double[] signal) {
      int n = signal.length;
      double[] re = new double[n];
      double[] im = new double[n];
      for (int i = 0; i < n; i++) {
         double window = 0.54 - 0.46 * Math.cos(2 * Math.PI * i / (n - 1));
         re[i] = signal[i] * window;
      }

      // bit-reversal permutation
      for (int i = 1, j = 0; i < n; i++) {
         int bit = n >> 1;
         for (; (j & bit) != 0; bit >>= 1) {
            j ^= bit;
         }
         j ^= bit;
         if (i < j) {
            double t = re[i];
            re[i] = re[j];
            re[j] = t;
         }
      }

      // iterative radix-2 butterflies
      for (int len = 2; len <= n; len <<= 1) {
         double angle = -2 * Math.PI / len;
         double stepRe = Math.cos(angle);
         double stepIm = Math.sin(angle);
         for (int start = 0; start < n; start += len) {
            double wRe = 1;
            double wIm = 0;
            for (int k = 0; k < len / 2; k++) {
               int a = start + k;
               int b = a + len / 2;
               double tRe = re[b] * wRe - im[b] * wIm;
               double tIm = re[b] * wIm + im[b] * wRe;
               re[b] = re[a] - tRe;
               im[b] = im[a] - tIm;
               re[a] += tRe;
               im[a] += tIm;
               double nextRe = wRe * stepRe - wIm * stepIm;
               wIm = wRe * stepIm + wIm * stepRe;
               wRe = nextRe;
            }
         }
      }

      double[] result = new double[n / 2];
      for (int i = 0; i < result.length; i++) {
         result[i] = Math.sqrt(re[i] * re[i] + im[i] * im[i]);
      }
      return result;
   }

   /**
    * Zeroes every value below the count-th largest one; a count below 1 or beyond the length
    * keeps all values.
    */
   private static void keepStrongest(double[] values, int count) {
      if (count < 1 || count >= values.length) {
         return;
      }
      double[] sorted = values.clone();
      java.util.Arrays.sort(sorted);
      double limit = sorted[sorted.length - count];
      for (int i = 0; i < values.length; i++) {
         if (values[i] < limit) {
            values[i] = 0;
         }
      }
   }

   /**
    * Standard deviation of the values divided by the peak value; 0 for a silent band.
    */
   private static double scaledDeviation(double[] values, double peak) {
      if (peak <= 0) {
         return 0;
      }
      double mean = 0;
      for (double v : values) {
         mean += v / peak;
      }
      mean /= values.length;
      double variance = 0;
      for (double v : values) {
         double d = v / peak - mean;
         variance += d * d;
      }
      return Math.sqrt(variance / values.length);
   }
}
