/*
 * Supplies check-box backgrounds: a check mark drawn as one stroked Path, layered by withCheckMark
 * over a check box image, and a StateListDrawable from createStateDrawable that picks marked or
 * plain images by view state. The mark's geometry is fixed in dp when it is built, and its color
 * depends only on the disabled flag.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import javax.microedition.midlet.MIDlet;

import fendelor.apps.navBrowser.R;

/**
 * Draws a stroked check mark, scaled by MIDlet.dpToPx, to layer on top of a check box drawable.
 */
public class CheckMarkDrawable extends BaseDrawable {
   private Path path;
   private Paint paint;

   public static Drawable withCheckMark(Drawable original, boolean disabled) {
      // The given drawable is the bottom layer, so the mark is painted over it.
      Drawable[] layers = new Drawable[]{original, new CheckMarkDrawable(disabled)};
      return new LayerDrawable(layers);
   }

   public static StateListDrawable createStateDrawable() {
      Context context = MIDlet.getContext();
      StateListDrawable states = new StateListDrawable();
      Drawable checked = withCheckMark(context.getResources().getDrawable(R.drawable.checkBoxDisabled), true);
      Drawable unchecked = withCheckMark(context.getResources().getDrawable(R.drawable.checkBox), false);
      // StateListDrawable uses the first entry whose ids all match, and a negative id requires
      // that state to be absent. The two entries that also require 16842910 to be absent must come
      // before the plain 16842912 and 16842919 entries, or they would never be reached.
      states.addState(new int[]{16842912, -16842910}, checked);
      states.addState(new int[]{16842919, -16842910}, checked);
      states.addState(new int[]{16842912}, unchecked);
      states.addState(new int[]{16842919}, unchecked);
      // With neither marked state, the absence of that state alone gives the checkBoxDisabled
      // image without a mark.
      states.addState(new int[]{-16842910}, context.getResources().getDrawable(R.drawable.checkBoxDisabled));
      // An empty set matches every state, so this fallback must stay last.
      states.addState(new int[0], context.getResources().getDrawable(R.drawable.checkBox));
      return states;
   }

   public CheckMarkDrawable(boolean disabled) {
      int top = MIDlet.dpToPx(3);
      int right = MIDlet.dpToPx(30);
      int width = MIDlet.dpToPx(30);
      // bottom is measured from the top inset: 30 dp plus 3 dp, each converted separately.
      int bottom = MIDlet.dpToPx(30) + top;
      MIDlet.dpToPx(30);
      int padding = MIDlet.dpToPx(7);
      int strokeWidth = MIDlet.dpToPx(5);
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeWidth);
      paint.setAntiAlias(true);
      paint.setColor(disabled ? -5592406 : -16395771);
      Path path = new Path();
      // In dp the path runs from (23, 10) down to (15, 26) and back up to (7, 18), which gives the
      // long stroke on the right and then the short one on the left.
      path.moveTo(right - padding, top + padding);
      path.lineTo(width - MIDlet.dpToPx(15), bottom - padding);
      path.lineTo(padding, bottom - MIDlet.dpToPx(15));
      this.path = path;
      this.paint = paint;
   }

   @Override
   public void draw(Canvas canvas) {
      // Draws at fixed coordinates; the drawable's bounds are not read here.
      canvas.drawPath(this.path, this.paint);
   }
}
