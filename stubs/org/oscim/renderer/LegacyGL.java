// Stand-in for the GL interface of the old (minified) VTM, the type of e_2.c that the callers never name; the default implementation calls android.opengl.GLES20.
package org.oscim.renderer;

import java.nio.Buffer;

import android.opengl.GLES20;

/**
 * The GL calls the old renderer code makes through {@code e_2.c}, under the callers' names.
 */
public interface LegacyGL {

    /** glGetAttribLocation. */
    int L(int program, String name);

    /** glGetUniformLocation. */
    int J(int program, String name);

    /** glBindBuffer. */
    void t(int target, int buffer);

    /** glVertexAttribPointer. */
    void y(int index, int size, int type, boolean normalized, int stride, Buffer data);

    void glTexParameterf(int target, int pname, float param);

    void glDrawArrays(int mode, int first, int count);

    /** Used by GLMatrix.k (setAsUniform). */
    void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset);

    /** The implementation for a device: each call goes to GLES20 on the current GL context. */
    class Gles20 implements LegacyGL {

        public int L(int program, String name) {
            return GLES20.glGetAttribLocation(program, name);
        }

        public int J(int program, String name) {
            return GLES20.glGetUniformLocation(program, name);
        }

        public void t(int target, int buffer) {
            GLES20.glBindBuffer(target, buffer);
        }

        public void y(int index, int size, int type, boolean normalized, int stride, Buffer data) {
            GLES20.glVertexAttribPointer(index, size, type, normalized, stride, data);
        }

        public void glTexParameterf(int target, int pname, float param) {
            GLES20.glTexParameterf(target, pname, param);
        }

        public void glDrawArrays(int mode, int first, int count) {
            GLES20.glDrawArrays(mode, first, count);
        }

        public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
        }
    }
}
