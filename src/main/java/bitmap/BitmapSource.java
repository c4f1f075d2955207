package bitmap;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;

/**
 * An Android bitmap handed to the vector map renderer, e.g. as the image of a marker symbol.
 */
public class BitmapSource implements org.oscim.backend.canvas.Bitmap {
	private Bitmap bitmap;

	public BitmapSource(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The Android bitmap, for a canvas that draws into it. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void recycle() {
		bitmap.recycle();
	}

	@Override
	public int[] getPixels() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	@Override
	public void eraseColor(int color) {
		bitmap.eraseColor(color);
	}

	/**
	 * Loads the bitmap into the bound GL texture; with replace the texture of the same size is
	 * overwritten in place.
	 */
	@Override
	public void uploadToTexture(boolean replace) {
		if (replace) {
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
		} else {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		}
	}

	@Override
	public boolean isValid() {
		return bitmap != null && !bitmap.isRecycled();
	}

	@Override
	public byte[] getPngEncodedData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Override
	public void scaleTo(int width, int height) {
		if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			bitmap.recycle();
			bitmap = scaled;
		}
	}
}
