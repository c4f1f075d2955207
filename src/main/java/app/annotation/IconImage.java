/*
 * Pairs a name with a Bitmap and exposes that bitmap as ARGB_8888 pixels, a density scale factor
 * and a raw pixel byte array. Equality and hashing cover both name and bitmap, each compared
 * null-safely.
 */
package app.annotation;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;

@Deprecated
public class IconImage {
    private String name;
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            // Replaces the stored bitmap with an immutable ARGB_8888 copy, so the conversion
            // happens once and later calls return that same object.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }

    public String getName() {
        return name;
    }

    public float getScale() {
        if (bitmap == null) throw new IllegalStateException("Required to set a Icon before calling getScale");
        int density = bitmap.getDensity();
        // A bitmap without density information is treated as baseline density, which gives a scale
        // of 1.0.
        if (density == Bitmap.DENSITY_NONE) {
            density = DisplayMetrics.DENSITY_DEFAULT;
        }
        // E.g. a density of 320 over the 160 baseline gives 2.0.
        return (float) density / DisplayMetrics.DENSITY_DEFAULT;
    }

    public byte[] toPixelBytes() {
        if (bitmap == null) {
            throw new IllegalStateException("Required to set a Icon before calling toBytes");
        }

        // contents of image
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        // The buffer is sized as row bytes times height and receives the pixels row by row; e.g.
        // 40 bytes per row over 4 rows gives 160 bytes.
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        IconImage image = (IconImage) obj;
        return !((bitmap != null ? !bitmap.equals(image.bitmap) : image.bitmap != null)
                || (name != null ? !name.equals(image.name) : image.name != null));
    }

    @Override
    public int hashCode() {
        int result = bitmap != null ? bitmap.hashCode() : 0;
        // When name is null, the bitmap hash is returned unmultiplied; otherwise it is multiplied
        // by 31 before the name's hash is added.
        result = name != null ? 31 * result + name.hashCode() : result;
        return result;
    }
}
