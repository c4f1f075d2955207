/*
 * Pairs an image with its bounding rectangle and an optional clip rectangle; Rect2 is a plain
 * mutable float rectangle.
 */
package app.graphics;

import app.core.AppLog;

import javax.microedition.lcdui.Image;

public class ImageFrame {
	private Image image;
	private Rect2 bounds;
	private Rect2 clipRect = null;

	public static class Rect2 {
		public float x, y, width, height;

		Rect2() {
			x = y = width = height = 0;
		}

		Rect2(final float X, final float Y, final float Width, final float Height) {
			x = X;
			y = Y;
			width = Width;
			height = Height;
		}

		public void setBounds(float x2, float y2, float width2, float height2) {
			this.x = x2;
			this.y = y2;
			this.width = width2;
			this.height = height2;
		}
	}

	ImageFrame(final Image animationFrame, final Rect2 bounds) {
		this.image = animationFrame;
		this.bounds = bounds;
	}

	/**
	 * Returns the image even when it is null, writing a log line in that case first.
	 */
	public Image toBitmap() {
		if (image == null) {
			AppLog.writeLog("image is null");
		}
		return image;
	}

	/**
	 * Replaces the clip; passing null returns it to its initial unset state.
	 */
	void setClipRect(final Rect2 clipRegion) {
		this.clipRect = clipRegion;
	}
}
