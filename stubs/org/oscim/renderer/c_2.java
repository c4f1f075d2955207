// Stand-in for the old (minified) VTM GLUtils, named c_2 by the callers: static helpers that call android.opengl.GLES20.
package org.oscim.renderer;

import android.opengl.GLES20;
import android.util.Log;

public class c_2 {

    private static final String TAG = "GLUtils";

    /** Creates {@code count} texture names (glGenTextures). */
    public static int[] g(int count) {
        int[] names = new int[count];
        GLES20.glGenTextures(count, names, 0);
        return names;
    }

    /** Logs every pending GL error, tagged with {@code op} (checkGlError). */
    public static void a(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }
}
