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

/**
 * Wraps a Bitmap with its cached width (u), height (v) and mutability (w). The decode helpers
 * share one static Options object, so they are not safe to call from several threads at once.
 */
public class Image implements Runnable, ContentProvider {
	public Bitmap r;
	public Object[] s;
	public int t;
	Graphics y;
	int u, v;
	boolean w;
	private Picture x = null;

	/**
	 * A null bitmap, as returned by a failed decode, becomes an IllegalArgumentException.
	 */
	public Image(Bitmap bits) {
		r = bits;
		if (r == null)
			throw new IllegalArgumentException("Bitmap Format");
		u = r.getWidth();
		v = r.getHeight();
		w = r.isMutable();
	}

	/**
	 * Images with alpha use ARGB_4444, which keeps 4 bits per channel.
	 */
	Image(int width, int height, boolean hasAlpha) {
		r = Bitmap.createBitmap(width, height, hasAlpha ? Config.ARGB_4444
				: Config.RGB_565);
		if (r != null) {
			u = r.getWidth();
			v = r.getHeight();
			w = r.isMutable();
		}
	}

	public static Image c(InputStream stream) {
		z.inSampleSize = 1;
		z.inPreferredConfig = Config.ARGB_8888;
		Bitmap m = BitmapFactory.decodeStream(stream, null, z);
		return new Image(m);
	}

	public static Image d(int width, int height) {
		return e(width, height, true);
	}

	public static Image e(int width, int height, boolean hasAlpha) {
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException("w " + width + " h " + height);
		try {
			// Allocation failures such as OutOfMemoryError are rethrown as
			// IllegalArgumentException with the requested size.
			return new Image(width, height, hasAlpha);
		} catch (Throwable t) {
			throw new IllegalArgumentException("w " + width + " h " + height + " " + t);
		}
	}

	/**
	 * depth splits the image into a 2^depth grid; the tile at subCol, subRow is scaled back up to
	 * the full size. Example: 64x64 with depth 1 gives 32x32 tiles, and subCol 1 starts at x=32.
	 */
	public static Image o(InputStream stream, boolean argbImage,
			int depth, int subCol, int subRow, int sampleRate) {
		Image img;
		if (sampleRate > 1) {
			img = p(stream, sampleRate);
		} else
			img = g(stream, argbImage);

		if (depth == 0)
			return img;

		if (img != null) {
			int iw = img.A();
			int ih = img.x();
			int tw = iw >> depth;
			int th = ih >> depth;
			int tx = tw * subCol;
			int ty = th * subRow;
			// Only the tile start is checked; a tile that starts inside but ends past the edge is
			// left to createBitmap to reject.
			if (tx >= iw)
				throw new IllegalArgumentException("subCol(" + subCol
						+ ") out of range. (" + tx + ")");
			if (ty >= ih)
				throw new IllegalArgumentException("subRow(" + subRow
						+ ") out of range. (" + ty + ")");

			Bitmap tileBMP = Bitmap.createBitmap(img.r, tx, ty, tw, th,
					null, false);
			img.setInteractive(false);
			img.r = Bitmap.createScaledBitmap(tileBMP, iw, ih, true);
			tileBMP.recycle();

		}

		return img;
	}

	public static Image p(InputStream stream, int rate) {
		z.inSampleSize = rate;
		z.inPreferredConfig = Config.RGB_565;
		Bitmap m = BitmapFactory.decodeStream(stream, null, z);
		return new Image(m);
	}

	public static Image f(InputStream stream) {
		z.inSampleSize = 1;
		z.inPreferredConfig = Config.RGB_565;
		Bitmap m = BitmapFactory.decodeStream(stream, null, z);
		if (m != null) {
			if (m.hasAlpha())
				return new Image(m.copy(Config.RGB_565, true));
			else
				return new Image(m);
		}
		return null;
	}

	public static Image g(InputStream stream, boolean argbImage) {
		z.inSampleSize = 1;
		z.inPreferredConfig = Config.RGB_565;

		if (argbImage)
			return n(stream);
		return f(stream);
	}

	@SuppressLint("NewApi")
	private static Image n(InputStream stream) {
		z.inSampleSize = 1;
		z.inPreferredConfig = Config.RGB_565;
		// inMutable stays set on the shared Options, so later decodes through z also request
		// mutable bitmaps.
		z.inMutable = true;
		Image temp = new Image(BitmapFactory.decodeStream(stream, null,
				z));
		temp.w = true;
		return temp;
	}

	public static Image i(String fileName) {
		// Files are always decoded at half size in each dimension.
		z.inSampleSize = 2;
		z.inPreferredConfig = Config.RGB_565;
		return new Image(BitmapFactory.decodeFile(fileName, z));
	}

	static BitmapFactory.Options z = new BitmapFactory.Options();

	public static Image j(Image src, int x, int y, int width, int height,
			int transform) {
		// only the basic transform values 0..7 are accepted
		if ((transform & ~7) != 0)
			throw new IllegalArgumentException();

		// The source rectangle must lie fully inside the image and be non-empty.
		if (x < 0 || y < 0 || (x + width) > src.A()
				|| (y + height) > src.x() || width <= 0 || height <= 0)
			throw new IllegalArgumentException();

		// An identical, untransformed request returns the same instance, not a copy.
		if (x == 0 && y == 0 && width == src.A()
				&& height == src.x() && transform == 0)
			return src;

		Matrix m = new Matrix();
		float rotate = 0;
		// Only transforms 3, 5 and 6 rotate; the other accepted values give an unrotated copy.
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
		default:
			break;
		}
		m.preRotate(rotate);
		return new Image(Bitmap.createBitmap(src.r, x, y, width, height,
				m, true));
	}

	public static Image k(byte[] imageData, int offset,
			int imageLength) {
		return m(imageData, offset, imageLength, true);
	}

	public static Image m(byte[] imageData, int offset,
			int length, boolean alpha) {
		// An empty array always fails here, because offset must be below the length.
		if (offset < 0 || offset >= imageData.length || length < 0
				|| offset + length > imageData.length) {
			throw new ArrayIndexOutOfBoundsException();
		}

		z.inSampleSize = 1;
		z.inPreferredConfig = alpha ? Config.ARGB_8888
				: Config.RGB_565;

		Bitmap m = BitmapFactory.decodeByteArray(imageData, offset, length,
				z);

		return new Image(m);
	}

	public static Image s(int rawRgb[], int width, int height,
			boolean alpha) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}

		// width*height can overflow int for very large sizes and then pass this check.
		if ((width * height) > rawRgb.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		Bitmap src = Bitmap.createBitmap(rawRgb, width, height,
				alpha ? Config.ARGB_8888 : Config.RGB_565);

		return new Image(src);
	}

	public int A() {
		return u;
	}

	public boolean E() {
		return w;
	}

	@Override
	public Image getContent() {
		return null;
	}

	@Override
	public void setInteractive(boolean isInteractive) {
	}

	public void G() {
		setInteractive(true);
	}

	public void I(OutputStream out) throws Exception {
		if (r == null) {
			throw new Exception("mBitmap==null!");
		}

		r.compress(CompressFormat.PNG, 100, out);
	}

	/**
	 * Builds a chain of halved copies in s and stores the level count in t. Example: 8x2 gives
	 * 8x2, 4x1, 2x1, 1x1, so t is 4.
	 */
	public void q() {
		if (r == null) {
			return;
		}
		int width = A();
		int height = x();
		Bitmap bitmap = this.r;

		// level 0 is the original bitmap, at most 11 levels in total
		Object[] levels = new Object[11];
		levels[0] = this.r;
		int i = 1;
		while (i < 11) {
			// Each side stops at 1, so non-square images keep shrinking along the longer side.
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

		s = levels;
		t = i;
	}

	/**
	 * Reuses one graphics object across calls, giving it a new canvas, and resets its state and
	 * translation to the origin each time.
	 */
	public Graphics u() {
		Canvas c = new Canvas(r);
		c.clipRect(0, 0, A(), x());
		if (y == null) {
			y = new Graphics(c, A(), x());
		} else {
			y.setCanvas(c);
		}

		y.setColor(0);
		y.translate(-y.getTranslateX(), -y.getTranslateY());
		return y;
	}

	@Override
	public void run() {
		if (s != null) {
			for (int i = 0; i < s.length; i++) {
				Bitmap bmp = (Bitmap) s[i];
				if (bmp == null)
					continue;
				if (bmp.isRecycled()) {
					continue;
				}
			}
		}
	}

	public int x() {
		return v;
	}

	public void y(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height) {
		if (r != null) {
			r.getPixels(rgbData, offset, scanlength, x, y, width, height);
		}
	}

	public Image z(int newWidth, int newHeight) {
		return new Image(Bitmap.createScaledBitmap(r, newWidth, newHeight,
				true));
	}

}
