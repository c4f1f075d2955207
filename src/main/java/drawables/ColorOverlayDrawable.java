package drawables;

import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.lcdui.BaseDrawable;

/**
 * Fills its bounds with one flat colour, to layer on top of a button background.
 */
public class ColorOverlayDrawable extends BaseDrawable {
   private final Paint paint;

   public ColorOverlayDrawable(int color) {
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(color);
      this.paint = paint;
   }

   @Override
   public void draw(Canvas canvas) {
      canvas.drawRect(this.getBounds(), this.paint);
   }
}
