// Stand-in for the old (minified) VTM GLState, named b_2 by the callers: static GL state switches that call android.opengl.GLES20.
package org.oscim.renderer;

import android.opengl.GLES20;

public class b_2 {

    /** The program last passed to g(int); 0 before any. */
    private static int currentProgram = 0;

    /** Binds {@code id} as the current GL_TEXTURE_2D (bindTex2D). */
    public static void a(int id) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
    }

    /** Switches blending on or off (blend). */
    public static void b(boolean enable) {
        if (enable) {
            GLES20.glEnable(GLES20.GL_BLEND);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Enables the vertex attribute arrays at the given locations (enableVertexArrays); a negative
     * location is skipped.
     */
    public static void c(int location1, int location2) {
        if (location1 >= 0) {
            GLES20.glEnableVertexAttribArray(location1);
        }
        if (location2 >= 0) {
            GLES20.glEnableVertexAttribArray(location2);
        }
    }

    /** Makes {@code program} current (useProgram); returns false if it already was. */
    public static boolean g(int program) {
        if (program == currentProgram) {
            return false;
        }
        GLES20.glUseProgram(program);
        currentProgram = program;
        return true;
    }

    /** Switches the depth test and the stencil test on or off (test). */
    public static void f(boolean depth, boolean stencil) {
        if (depth) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        } else {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }
        if (stencil) {
            GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        } else {
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        }
    }
}
