/*
 * Builds a state-dependent button background from three drawable resources, tinting the normal and
 * pressed shapes with a fill color. The disabled drawable keeps its resource colors.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import javax.microedition.midlet.MIDlet;
import fendelor.apps.navBrowser.R;

public class ButtonDrawables {

	public static StateListDrawable createButtonDrawable(int fillColor) {
		Context context = MIDlet.getContext();
		
		Drawable normalDrawable = context.getResources().getDrawable(R.drawable.BUTTON_NORMAL);
		Drawable pressedDrawable = context.getResources().getDrawable(R.drawable.BUTTON_PRESSED);
		Drawable disabledDrawable = context.getResources().getDrawable(R.drawable.BUTTON_DISABLED);
		
		if (normalDrawable instanceof GradientDrawable) {
			// mutate() gives this drawable its own state, so setColor does not recolor other users
			// of the same resource.
			normalDrawable = ((GradientDrawable) normalDrawable.mutate());
			((GradientDrawable) normalDrawable).setColor(fillColor);
		}
		
		if (pressedDrawable instanceof GradientDrawable) {
			pressedDrawable = ((GradientDrawable) pressedDrawable.mutate());
			((GradientDrawable) pressedDrawable).setColor(0x60000000 | (fillColor & 0xffffff));
		}
		
		// A StateListDrawable uses the first entry that matches, so disabled is checked before
		// pressed, and the empty state set last catches every other state.
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { -android.R.attr.state_enabled },
				disabledDrawable);
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressedDrawable);
		stateDrawable.addState(new int[0], normalDrawable);
		return stateDrawable;
	}
}
