package app.ui2;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Image;

/**
 * Texture helpers for the GL map: an image is prepared off the GL thread with {@link #upload},
 * then on the GL thread {@link #createTexture} binds a fresh texture into which GLMap loads the
 * image's bitmaps as mip levels.
 */
public class TextureUploader {

    /**
     * Builds the mip chain of the image (its bitmaps s[0..t-1], level 0 being the original), so
     * the GL thread only has to hand the bitmaps to GL. A null image is ignored.
     */
    public static void upload(Image image) {
        if (image != null) {
            image.createLevels();
        }
    }

    /**
     * Generates a texture name and binds it as the current 2D texture, with mipmap filtering for
     * minification and edge clamping. Must run on the GL thread; returns the texture name.
     */
    public static int createTexture(GL10 gl) {
        final int[] names = new int[1];
        gl.glGenTextures(1, names, 0);
        final int texture = names[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        return texture;
    }
}
