package app.codec;

import app.audio.CodecSettings;

public class WhistleRecognizer extends SoundRecognizer {
   public WhistleRecognizer(CodecSettings settings) {
      super(settings);
   }

   // Default limits used by this decoder
   @Override
   protected void initParameters() {
      this.minValue = 600.0D;
      this.maxValue = Double.MAX_VALUE;
      this.minThreshold = 100.0D;
      this.maxThreshold = 100000.0D;
      this.minRatio = 0.025F;
      this.maxRatio = 1.0F;
      this.minCount = 100;
      this.maxCount = 10000;
      this.minLength = 44;
      this.maxLength = 800;
      this.stepSize = 10;
   }

   public boolean matches(byte[] data) {
      // The result is whatever the base processing returns for the whole buffer.
      return this.process(data);
   }
}
