/*
 * Maps an activity index to its type and returns either its icon, on a grey gradient when circle
 * is true and a white one otherwise, or its display name; both return null when no type matches
 * the index.
 */
package app.icons;

import app.core.BackgroundStyle;
import app.core.ImageSpec;

import app.core2.IconLoader;

import activity.ActivityType;

import javax.microedition.lcdui.Image;

public class ActivityDisplay {
	public static Image activityIcon(int index, boolean circle) {
		Image ii = null;
		ActivityType mt = ActivityType.fromIndex(index);
		if (mt != null)
			ii = IconLoader.loadIcon(
					IconLoader.theme.boxSmall.withScale(new ImageSpec.Scale(true, true, 15)),
					circle ? BackgroundStyle.PRESET_GREY_GRADIENT : BackgroundStyle.PRESET_WHITE_GRADIENT,
					mt.getIconFile());
		return ii;
	}

	public static String activityName(int index) {
		ActivityType mt = ActivityType.fromIndex(index);
		return mt != null ? mt.toString() : null;
	}
}
