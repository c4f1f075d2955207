/*
 * Image support built on Android Bitmap: decoding from streams, byte arrays, files and int arrays,
 * cropping with rotate and mirror transforms, tiles cut from a larger image, and chains of halved
 * levels. All decode paths share one static BitmapFactory.Options, and each call sets its sample
 * size and preferred config before decoding. Width, height and mutability are copied from the
 * bitmap when an Image is built. getGraphics() draws into the bitmap through one reused Graphics
 * object.
 */
package javax.microedition.lcdui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;

import app.ui.ContentProvider;

import java.io.InputStream;
import java.io.OutputStream;

public class Image implements Runnable, ContentProvider {
	public Bitmap bitmap;
	/**
	 * Filled by createLevels(): index 0 is the full bitmap and each later entry is half the size
	 * of the one before.
	 */
	public Object[] levelBitmaps;
	/**
	 * Number of filled entries in levelBitmaps; entries at this index and beyond stay null.
	 */
	public int levelCount;
	Graphics graphics;
	int imageWidth, imageHeight;
	boolean mutable;
	private Picture picture = null;

	/**
	 * A failed decode passes null here, so most of the create methods report a bad image as
	 * IllegalArgumentException.
	 */
	public Image(Bitmap bits) {
		bitmap = bits;
		if (bitmap == null)
			throw new IllegalArgumentException("Bitmap Format");
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		mutable = bitmap.isMutable();
	}

	Image(int width, int height, boolean hasAlpha) {
		// ARGB_4444 is used when alpha is needed and RGB_565 otherwise, so both configs store two
		// bytes per pixel.
		bitmap = Bitmap.createBitmap(width, height, hasAlpha ? Config.ARGB_4444
				: Config.RGB_565);
		if (bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			mutable = bitmap.isMutable();
		}
	}

	public static Image createImage(InputStream stream) {
		decodeOptions.inSampleSize = 1;
		decodeOptions.inPreferredConfig = Config.ARGB_8888;
		Bitmap m = BitmapFactory.decodeStream(stream, null, decodeOptions);
		return new Image(m);
	}

	public static Image createImage(int width, int height) {
		return createImage(width, height, true);
	}

	public static Image createImage(int width, int height, boolean hasAlpha) {
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException("w " + width + " h " + height);
		try {
			return new Image(width, height, hasAlpha);
		} catch (Throwable t) {
			throw new IllegalArgumentException("w " + width + " h " + height + " " + t);
		}
	}

	/**
	 * A nonzero depth splits the image into a 2^depth by 2^depth grid, cuts out one cell and
	 * scales it back up to full size. For example, a 256-wide image with depth 2 gives tiles 64
	 * wide; subCol 3 starts at x 192, and subCol 4 gives 256 and throws.
	 */
	public static Image createTile(InputStream stream, boolean argbImage,
			int depth, int subCol, int subRow, int sampleRate) {
		Image img;
		if (sampleRate > 1) {
			img = createSampledImage(stream, sampleRate);
		} else
			img = decodeImage(stream, argbImage);

		// With depth 0 the decoded image is returned whole, and subCol and subRow are ignored.
		if (depth == 0)
			return img;

		// The opaque decode path returns null when decoding fails, so there may be no image to
		// cut.
		if (img != null) {
			int iw = img.getWidth();
			int ih = img.getHeight();
			int tw = iw >> depth;
			int th = ih >> depth;
			int tx = tw * subCol;
			int ty = th * subRow;
			if (tx >= iw)
				throw new IllegalArgumentException("subCol(" + subCol
						+ ") out of range. (" + tx + ")");
			if (ty >= ih)
				throw new IllegalArgumentException("subRow(" + subRow
						+ ") out of range. (" + ty + ")");

			Bitmap tileBMP = Bitmap.createBitmap(img.bitmap, tx, ty, tw, th,
					null, false);
			img.setInteractive(false);
			// The scaled bitmap has the original size, so imageWidth and imageHeight stay correct
			// after the bitmap is swapped.
			img.bitmap = Bitmap.createScaledBitmap(tileBMP, iw, ih, true);
			tileBMP.recycle();

		}

		return img;
	}

	public static Image createSampledImage(InputStream stream, int rate) {
		decodeOptions.inSampleSize = rate;
		decodeOptions.inPreferredConfig = Config.RGB_565;
		Bitmap m = BitmapFactory.decodeStream(stream, null, decodeOptions);
		return new Image(m);
	}

	/**
	 * Unlike the other decoders, this one returns null when decoding fails. A decoded bitmap with
	 * alpha is copied into a mutable RGB_565 bitmap, which drops its transparency.
	 */
	public static Image createOpaqueImage(InputStream stream) {
		decodeOptions.inSampleSize = 1;
		decodeOptions.inPreferredConfig = Config.RGB_565;
		Bitmap m = BitmapFactory.decodeStream(stream, null, decodeOptions);
		if (m != null) {
			if (m.hasAlpha())
				return new Image(m.copy(Config.RGB_565, true));
			else
				return new Image(m);
		}
		return null;
	}

	/**
	 * The flag chooses between the mutable decode and the opaque decode.
	 */
	public static Image decodeImage(InputStream stream, boolean argbImage) {
		decodeOptions.inSampleSize = 1;
		decodeOptions.inPreferredConfig = Config.RGB_565;

		if (argbImage)
			return createMutableImage(stream);
		return createOpaqueImage(stream);
	}

	@SuppressLint("NewApi")
	private static Image createMutableImage(InputStream stream) {
		decodeOptions.inSampleSize = 1;
		decodeOptions.inPreferredConfig = Config.RGB_565;
		// inMutable makes the decoded bitmap writable, so getGraphics() can draw into it.
		decodeOptions.inMutable = true;
		Image temp = new Image(BitmapFactory.decodeStream(stream, null,
				decodeOptions));
		temp.mutable = true;
		return temp;
	}

	/**
	 * A sample size of 2 halves each side; for example, a 200x100 file decodes to 100x50.
	 */
	public static Image createHalfSizeImage(String fileName) {
		decodeOptions.inSampleSize = 2;
		decodeOptions.inPreferredConfig = Config.RGB_565;
		return new Image(BitmapFactory.decodeFile(fileName, decodeOptions));
	}

	static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	public static Image createImage(Image src, int x, int y, int width, int height,
			int transform) {
		// only the basic transform values 0..7 are accepted
		if ((transform & ~7) != 0)
			throw new IllegalArgumentException();

		if (x < 0 || y < 0 || (x + width) > src.getWidth()
				|| (y + height) > src.getHeight() || width <= 0 || height <= 0)
			throw new IllegalArgumentException();

		// An untransformed crop of the whole image returns the same Image object, not a copy.
		if (x == 0 && y == 0 && width == src.getWidth()
				&& height == src.getHeight() && transform == 0)
			return src;

		Matrix m = new Matrix();
		float rotate = 0;
		boolean mirror = false;
		// Transforms 1, 2, 4 and 7 mirror horizontally before rotating; 0 gives an unrotated copy.
		switch (transform) {
		case 5:
			rotate = 90;
			break;
		case 3:
			rotate = 180;
			break;
		case 6:
			rotate = 270;
			break;
		case 2:
			mirror = true;
			break;
		case 7:
			mirror = true;
			rotate = 90;
			break;
		case 1:
			mirror = true;
			rotate = 180;
			break;
		case 4:
			mirror = true;
			rotate = 270;
			break;
		default:
			break;
		}
		m.preRotate(rotate);
		if (mirror)
			m.preScale(-1, 1);
		// With a 90 or 270 rotation the result has the sides swapped; for example, a 40x20 region
		// comes back as 20x40.
		return new Image(Bitmap.createBitmap(src.bitmap, x, y, width, height,
				m, true));
	}

	public static Image createImage(byte[] imageData, int offset,
			int imageLength) {
		return createImage(imageData, offset, imageLength, true);
	}

	public static Image createImage(byte[] imageData, int offset,
			int length, boolean alpha) {
		// An offset equal to the array length is rejected even when length is 0; for example, with
		// 10 bytes, offset 10 throws.
		if (offset < 0 || offset >= imageData.length || length < 0
				|| offset + length > imageData.length) {
			throw new ArrayIndexOutOfBoundsException();
		}

		decodeOptions.inSampleSize = 1;
		decodeOptions.inPreferredConfig = alpha ? Config.ARGB_8888
				: Config.RGB_565;

		Bitmap m = BitmapFactory.decodeByteArray(imageData, offset, length,
				decodeOptions);

		return new Image(m);
	}

	public static Image createRGBImage(int rawRgb[], int width, int height,
			boolean alpha) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}

		// The array must hold at least width*height pixels; for example, 4x3 needs 12 ints, and
		// extra entries are ignored.
		if ((width * height) > rawRgb.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		Bitmap src = Bitmap.createBitmap(rawRgb, width, height,
				alpha ? Config.ARGB_8888 : Config.RGB_565);

		return new Image(src);
	}

	public int getWidth() {
		return imageWidth;
	}

	public boolean isMutable() {
		return mutable;
	}

	@Override
	public Image getContent() {
		return null;
	}

	@Override
	public void setInteractive(boolean isInteractive) {
	}

	public void makeInteractive() {
		setInteractive(true);
	}

	public void writePng(OutputStream out) throws Exception {
		if (bitmap == null) {
			throw new Exception("mBitmap==null!");
		}

		// The PNG encoder ignores the quality value, so 100 has no effect here.
		bitmap.compress(CompressFormat.PNG, 100, out);
	}

	/**
	 * Each level is scaled from the level before it, halving each side until both reach 1. For
	 * example, 8x2 gives 4x1, 2x1 and 1x1, so levelCount is 4. A 2048x2048 image stops after 11
	 * levels, at 2x2.
	 */
	public void createLevels() {
		if (bitmap == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		Bitmap bitmap = this.bitmap;

		// level 0 is the original bitmap, at most 11 levels in total
		Object[] levels = new Object[11];
		levels[0] = this.bitmap;
		int i = 1;
		while (i < 11) {
			if (width > 1) {
				width /= 2;
			}
			if (height > 1) {
				height /= 2;
			}
			boolean end = width == 1 && height == 1;

			bitmap = Bitmap.createScaledBitmap(bitmap, width, height,
					true);
			levels[i] = bitmap;
			i++;

			if (end) {
				break;
			}
		}

		levelBitmaps = levels;
		levelCount = i;
	}

	/**
	 * A new Canvas is built on each call, but the Graphics object is reused, so earlier callers
	 * see the reset state. The bitmap must be mutable, because Android's Canvas rejects an
	 * immutable bitmap.
	 */
	public Graphics getGraphics() {
		Canvas c = new Canvas(bitmap);
		c.clipRect(0, 0, getWidth(), getHeight());
		if (graphics == null) {
			graphics = new Graphics(c, getWidth(), getHeight());
		} else {
			graphics.setCanvas(c);
		}

		graphics.setColor(0);
		// Translating by the negative of the current offset moves the origin back to 0,0; for
		// example, an offset of 5 is undone by translate(-5).
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		return graphics;
	}

	@Override
	public void run() {
		if (levelBitmaps != null) {
			for (int i = 0; i < levelBitmaps.length; i++) {
				Bitmap bmp = (Bitmap) levelBitmaps[i];
				if (bmp == null)
					continue;
				if (bmp.isRecycled()) {
					continue;
				}
			}
		}
	}

	public int getHeight() {
		return imageHeight;
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height) {
		// Without a bitmap, rgbData is left unchanged.
		if (bitmap != null) {
			bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
		}
	}

	/**
	 * Always returns a new Image, even when the size is unchanged; the new image's mutability
	 * comes from the scaled bitmap.
	 */
	public Image createScaledImage(int newWidth, int newHeight) {
		return new Image(Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
				true));
	}

}
