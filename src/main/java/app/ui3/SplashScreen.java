package app.ui3;

import app.core2.IconLoader;
import settings.AppSettings;
import app.map4.MapView3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Canvas;

/**
 * Full-screen splash / loading screen shown during application startup.
 * Displays a centered image with an optional text line below it,
 * then fires the ready callback once the first frame is painted.
 */
public class SplashScreen extends Canvas implements Runnable {
	/** Guards the one-shot ready callback after the first frame. */
	private boolean firstDraw = true;

	/** Name of the splash icon. */
	private String imageName;

	private String caption;

	public SplashScreen(String caption, String iconName) {
		setFrameLayout(false);
		imageName = iconName;
		this.caption = caption;
	}

	/** Intentionally empty — the splash screen handles no keys. */
	@Override
	protected void onGameAction(int keyCode) {
	}

	/**
	 * Paints the background image and the text line, centered horizontally.
	 * After the first draw, queues the ready callback.
	 */
	@Override
	protected void paint(Graphics g) {
		final int w = getWidth();
		final int h = getHeight();
		final int centerX = w / 2;
		final int centerY = h / 2;

		// The map view size follows the splash size on every paint, so a resize is picked up.
		MapView3.setViewSize(w, h);

		// Load the background icon for the current legacy mode.
		final Image iconImage = IconLoader.loadIconWith(imageName, AppSettings.instance.isLegacyMode());

		g.setColor(0xFFFFFF);
		g.fillRect(0.0F, 0.0F, w, h);

		int textY = 0;

		if (iconImage != null) {
			g.drawImage(iconImage, centerX, centerY, 3);
			final int imgHalfH = iconImage.getHeight() / 2;
			textY = centerY + imgHalfH + 38;
		} else {
			// Without an icon, the caption sits at a fixed 32 px from the top.
			textY = 32;
		}

		if (caption != null) {
			g.setColor(0x000000);

			// The caption is drawn with the current height and width appended after it.
			g.drawString(caption + " hc" + h + " wc" + w, centerX, textY, 17);
		}

		// The ready callback fires once per paint cycle. restart re-arms it.
		if (firstDraw) {
			firstDraw = false;
			if (AppSettings.instance.isLegacyMode()) {
				// In legacy mode, renderScale takes the gap between display height and canvas
				// height, for example 320 - 300 = 20, before this is handed to O1.
				AppController.renderScale = getDisplayHeight() - h;
				postOnUi(this);
			} else {
				// Queued on the UI thread instead of running onReady inside the paint.
				AppController.runOnUi(this);
			}
		}
	}

	/**
	 * In legacy mode this requests a repaint directly; otherwise the
	 * base class handles it.
	 */
	@Override
	protected void postRepaint() {
		if (AppSettings.instance.isLegacyMode()) {
			repaint();
		} else {
			super.postRepaint();
		}
	}

	/**
	 * Intentionally empty — subclasses may implement custom
	 * readiness handling.
	 */
	public void onReady() {
	}

	/**
	 * Resets the first-draw flag so the next paint fires the callback again.
	 */
	public void restart() {
		firstDraw = true;
		// Requests a repaint so the re-armed callback fires on the next paint.
		postRepaint();
	}

	/**
	 * Ready handler — calls {@link #onReady()}.
	 */
	@Override
	public void run() {
		onReady();
	}
}
