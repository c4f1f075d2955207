/*
 * Paints a horizontal bar in the current colour through one of three paths: a platform alpha fill,
 * a tiled path, or a plain opaque fill. The tiled path either draws two cached 16-row edge images
 * around an opaque middle fill, built by renderGradient, or repeats one 8-row band of ARGB pixels,
 * built by fillSolid. Both builders share pixelBuffer and use its first pixel as a cache key, so
 * repeating a colour skips the rebuild.
 */
package app.ui3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import render.CanvasOps;

public class GradientBar {
	private static boolean useTiling = true;
	private static int cellSize = 8;
	private int[] pixelBuffer;
	private Image topImage;
	private Image bottomImage;
	private int height;
	private int color = 0xffffffff;
	private boolean useCachedImages;
	private boolean useNative;

	public GradientBar(final boolean useCachedImages, final boolean isMap) {
		this.useCachedImages = useCachedImages;
		useNative = isMap;
	}

	/**
	 * Builds a top edge image twice cellSize rows tall and a rotated copy of it for the bottom
	 * edge.
	 */
	private void renderGradient(int c, int width, int height) {
		int rows = cellSize * 2;
		if (pixelBuffer == null || pixelBuffer.length != width * rows)
			pixelBuffer = new int[width * rows];
		// The buffer keeps the last color, so a repeated color reuses the cached images. Fresh
		// buffers start at 0, so color 0 also needs the images to have been built.
		if (c == pixelBuffer[0] && topImage != null)
			return;
		int i;
		for (i = 0; i < cellSize; i++) {
			for (int x = 0; x < width; x++) {
				pixelBuffer[i * width + x] = c;
			}
		}
		// The first cellSize rows hold c. Each later row adds another eighth of the alpha that c
		// lacks. Example: alpha 0x40 gives s = 0x17e00000, so row 15 (a = 7) gets alpha 0x40 +
		// 0xa7 = 0xe7.
		int s = (0xff000000 - (c & 0xff000000)) >>> 3;
		int a = 0;
		for (; i < rows; i++) {
			int ac = (a * s) & 0xff000000;
			int c2 = c + ac;
			for (int x = 0; x < width; x++) {
				pixelBuffer[i * width + x] = c2;
			}
			a++;
		}

		topImage = Image.createRGBImage(pixelBuffer, width, rows, true);
		// Transform 3 is a 180-degree rotation. Every row is uniform, so this only flips the fade
		// for the bottom edge.
		bottomImage = Image.createImage(topImage, 0, 0, width, rows, 3);
	}

	private void fillSolid(final int c, final int width, final int height) {
		if (width == 0)
			return;
		if (pixelBuffer == null || pixelBuffer.length != width * cellSize)
			pixelBuffer = new int[width * cellSize];
		if (c == pixelBuffer[0])
			return;
		for (int i = 0; i < pixelBuffer.length; i++)
			pixelBuffer[i] = c;
	}

	public void paint(final Graphics grc, final int x, final int top, final int width, final int height) {
		int oc = grc.getColor();
		this.height = height;
		if (useNative) {
			CanvasOps.setAlpha(grc, color);
			grc.fillRect(x, top, width, height);
		} else if (useTiling) {
			grc.setColor(color & 0x00ffffff);
			// When the bar starts above the screen, only its visible part from y 0 is filled, as
			// one opaque rectangle.
			if (top < 0) {
				int dh = height + top;
				if (dh > 0) {
					grc.setColor(0x00ffffff & color);
					grc.fillRect(x, 0, width, dh);
				}
				grc.setColor(oc);
				return;
			} else {
				// Example: height 30 gives 3 full bands plus a 6-row remainder. The cached path
				// needs more than 4 bands, so the middle fill is at least 8 rows.
				int rounds = height / cellSize;
				if (useCachedImages && rounds > 4) {
					renderGradient(color, width, height);
					grc.drawImage(topImage, x, top, 20);
					grc.fillRect(x, top + cellSize * 2, width, height - cellSize * 4);
					grc.drawImage(bottomImage, x, top + height - cellSize * 2, 20);
				} else {
					// Alpha is capped at 0xc0 before filling, so the tiled bands are never fully
					// opaque.
					fillSolid(Math.min(color >>> 24, 0xc0) << 24 | (color & 0x00ffffff), width, height);
					int line = 0;
					for (; line < rounds; line++)
						grc.drawRGB(pixelBuffer, 0, width, x, top + line * cellSize, width, cellSize, true);
					int rem = height % cellSize;
					if (rem != 0) {
						grc.drawRGB(pixelBuffer, 0, width, x, top + line * cellSize, width, rem, true);
					}
				}
			}
		} else {
			// Dropping the buffer makes the next tiled paint allocate a fresh one and rebuild its
			// pixels.
			pixelBuffer = null;
			grc.setColor(color & 0x00ffffff);
			grc.fillRect(x, top, width, height);
		}
		grc.setColor(oc);
	}

	public int getHeight() {
		return height;
	}

	public void setColor(final int c) {
		color = c;
	}
}
