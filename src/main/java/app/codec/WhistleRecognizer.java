/*
 * Configures a sound recognizer with whistle-range limits and exposes a match check that hands raw
 * audio bytes to the inherited processing.
 */
package app.codec;

import app.audio.CodecSettings;

public class WhistleRecognizer extends SoundRecognizer {
   public WhistleRecognizer(CodecSettings settings) {
      super(settings);
   }

   // Default limits used by this decoder
   @Override
   protected void initParameters() {
      this.minPeakHz = 600.0D;
      // No upper bound on the peak frequency.
      this.maxPeakHz = Double.MAX_VALUE;
      this.minIntensity = 100.0D;
      this.maxIntensity = 100000.0D;
      this.minDeviation = 0.025F;
      this.maxDeviation = 1.0F;
      this.minBandHz = 100;
      this.maxBandHz = 10000;
      this.minCrossings = 44;
      this.maxCrossings = 800;
      this.keptBins = 10;
   }

   /**
    * Delegates entirely to the inherited process call.
    */
   public boolean matches(byte[] data) {
      return this.process(data);
   }
}
