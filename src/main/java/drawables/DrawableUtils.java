package drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Stacks drawables, like CheckMarkDrawable.withCheckMark does for the check box.
 */
public class DrawableUtils {

   /**
    * The overlay is drawn over the base; without an overlay the base is returned as it is.
    */
   public static Drawable layer(Drawable base, Drawable overlay) {
      if (overlay == null) {
         return base;
      }
      return new LayerDrawable(new Drawable[]{base, overlay});
   }
}
