package app.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import javax.microedition.midlet.MIDlet;

/**
 * Loads drawable resources coloured after a {@link ColorScheme}.
 */
public class DrawableFactory {

	/**
	 * Loads the drawable; a shape gets a one dp wide opaque frame in the scheme colour. mutate()
	 * keeps the frame off the shared resource, so other users of the drawable are unaffected.
	 */
	public static Drawable create(int resId, ColorScheme scheme) {
		Drawable d = MIDlet.getContext().getResources().getDrawable(resId).mutate();
		if (d instanceof GradientDrawable) {
			((GradientDrawable) d).setStroke(MIDlet.dpToPx(1), scheme.map(0xff000000));
		}
		return d;
	}
}
