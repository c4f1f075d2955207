/*
 * Draws a lock or unlock icon over the map and switches the orientation mode of the device when
 * toggled. The constructor starts unlocked in reverse landscape and locked otherwise.
 * handleCommand paints the current state only after setEnabled(true). Its first paint fixes the
 * icon's place and size, which containsPoint then uses for hit testing. The pointer, tap and drag
 * handlers consume nothing.
 */
package app.maps2;

import javax.microedition.midlet.MIDlet;

import app.core.BackgroundStyle;
import app.ui.Painter;
import app.core2.IconLoader;
import app.ui2.OrientationController;
import app.overlay2.MapSurface;
import app.ui3.InputTarget;
import fendelor.apps.common.AppContext;

public abstract class LockButton implements InputTarget {
	protected int iconX;

	protected int iconY;

	protected int iconWidth;

	protected int iconHeight;

	private boolean firstDraw = true;

	private long lastToggleTime;

	private boolean locked;

	private Thread thread;

	private boolean enabled;

	public LockButton(MapSurface mediator) {
		if (OrientationController.instance.isReverseLandscape(AppContext.getApplication().getMidlet()))
			locked = false;
		else
			locked = true;
		this.thread = null;

		this.enabled = false;
	}

	@Override
	public void handleTap(int x, int y) {
	}

	@Override
	public boolean handlePointer(int x, int y) {
		return false;
	}

	@Override
	public boolean handleCommand(javax.microedition.lcdui.Graphics g) {
		if (!enabled) {
			return false;
		}
		else {
			javax.microedition.lcdui.Image bitmap;

			// The icon follows the locked flag, so a toggle shows on the next paint.
			String picName = locked ? "lock.svg" : "unlocked.svg";

			bitmap = IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, picName);

			// Before the first paint all four bounds are zero, so containsPoint only matches
			// within 3 dp of the screen origin.
			if (firstDraw) {
				firstDraw = false;
				int h = bitmap.getHeight();
				int w = bitmap.getWidth();

				iconX = MIDlet.dpToPx(25);
				iconY = MIDlet.dpToPx(75);
				iconWidth = w;
				iconHeight = h;
			}
			if (g instanceof Painter) {
				// Anchor 20 is TOP|LEFT, so iconX and iconY are the icon's top-left corner.
				g.drawImage(bitmap, this.iconX, this.iconY, 20);
			}
			else {
				g.drawImage(bitmap, this.iconX, this.iconY, 20);
			}
			return true;
		}
	}

	/**
	 * When locked, this sets mode 2 and unlocks. When unlocked, it sets mode 0 if the screen is
	 * currently landscape and mode 1 otherwise, then locks.
	 */
	public void toggle() {
		lastToggleTime = System.currentTimeMillis();
		if (locked) {
			OrientationController.instance.setOrientationMode(AppContext.getApplication().getMidlet(), 2);
			locked = false;
		}
		else {
			int mode;
			if (OrientationController.instance.isLandscape()) {
				mode = 0;
			}
			else {
				mode = 1;
			}
			OrientationController.instance.setOrientationMode(AppContext.getApplication().getMidlet(), mode);
			locked = true;
		}
	}

	public boolean containsPoint(int x, int y) {
		// The hit box is the icon grown by 3 dp on every side. For example, an icon at x 50 with
		// width 40, where 3 dp is 6 px, accepts x from 44 to 96.
		if (iconX - MIDlet.dpToPx(3) <= x && x <= iconX + iconWidth + MIDlet.dpToPx(3)
				&& iconY - MIDlet.dpToPx(3) <= y && y <= iconY + iconHeight + MIDlet.dpToPx(3)) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean handleDrag(int x, int y) {
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
