// Stand-in for vtm 0.21.0's org.oscim.renderer.GLMatrix, whose members are all native (vtm-jni, not served here): the members vtm's Viewport, ViewController, GLViewport and layer renderers and the project call, under vtm's names, computed in Java.
package org.oscim.renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.oscim.backend.GLAdapter;
import org.oscim.map.Viewport;

/**
 * A 4x4 float matrix stored column-major, as OpenGL expects it (element at row r, column c is
 * {@code m[c * 4 + r]}; the translation sits in {@code m[12..14]}).
 * <p>
 * Products are taken in column-major form: {@code lhs x rhs} first applies {@code rhs} to a
 * vector, then {@code lhs}.
 */
public class GLMatrix {

    private final float[] m = new float[16];
    private final float[] tmp = new float[16];
    private final FloatBuffer buffer = ByteBuffer.allocateDirect(16 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    /** A new matrix: the identity. */
    public GLMatrix() {
        setIdentity();
    }

    /** Sets this matrix from the 16 column-major values in {@code mat}. */
    public void set(float[] mat) {
        System.arraycopy(mat, 0, m, 0, 16);
    }

    /** Copies the 16 column-major values of this matrix into {@code mat}. */
    public void get(float[] mat) {
        System.arraycopy(m, 0, mat, 0, 16);
    }

    /** Sets this matrix to a copy of {@code mat}. */
    public void copy(GLMatrix mat) {
        System.arraycopy(mat.m, 0, m, 0, 16);
    }

    /**
     * Projects each x,y,z triple of {@code vec3} in place with this matrix, with the perspective
     * divide by w.
     */
    public void prj(float[] vec3) {
        for (int i = 0; i + 2 < vec3.length; i += 3) {
            project(vec3, i);
        }
    }

    /** Projects {@code cnt} x,y,z triples of {@code vec3} in place, from index {@code offset}. */
    public void prj3D(float[] vec3, int offset, int cnt) {
        for (int i = 0; i < cnt; i++) {
            project(vec3, offset + i * 3);
        }
    }

    /** this = this x rhs. */
    public void multiplyRhs(GLMatrix rhs) {
        multiply(m, rhs.m, m);
    }

    /** this = lhs x this. */
    public void multiplyLhs(GLMatrix lhs) {
        multiply(lhs.m, m, m);
    }

    /** this = lhs x rhs; this may be {@code lhs} or {@code rhs}. */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        multiply(lhs.m, rhs.m, m);
    }

    /** Sets this matrix to the transpose of {@code mat}, which may be this matrix. */
    public void transposeM(GLMatrix mat) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                tmp[col * 4 + row] = mat.m[row * 4 + col];
            }
        }
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /**
     * Sets this matrix to a rotation of {@code a} degrees, counter-clockwise, around the axis
     * (x, y, z). The axis need not be normalized; a zero axis gives the identity.
     */
    public void setRotation(float a, float x, float y, float z) {
        setIdentity();
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len == 0.0f) {
            return;
        }
        x /= len;
        y /= len;
        z /= len;
        double rad = Math.toRadians(a);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float t = 1.0f - c;

        m[0] = x * x * t + c;
        m[1] = y * x * t + z * s;
        m[2] = z * x * t - y * s;

        m[4] = x * y * t - z * s;
        m[5] = y * y * t + c;
        m[6] = z * y * t + x * s;

        m[8] = x * z * t + y * s;
        m[9] = y * z * t - x * s;
        m[10] = z * z * t + c;
    }

    /** Sets this matrix to a translation by (x, y, z). */
    public void setTranslation(float x, float y, float z) {
        setIdentity();
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    /** Sets this matrix to a scale by (x, y, z). */
    public void setScale(float x, float y, float z) {
        setIdentity();
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    /** Sets this matrix to a scale of x and y by {@code scale}, then a translation by (tx, ty). */
    public void setTransScale(float tx, float ty, float scale) {
        setIdentity();
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    /** Uploads this matrix to the mat4 uniform at {@code location} of the current program. */
    public void setAsUniform(int location) {
        buffer.clear();
        buffer.put(m);
        buffer.flip();
        GLAdapter.gl.uniformMatrix4fv(location, 1, false, buffer);
    }

    /** Sets the value at index {@code pos} (column-major) to {@code value}. */
    public void setValue(int pos, float value) {
        m[pos] = value;
    }

    /**
     * Shifts the depth of what this projection matrix draws by {@code delta} steps, as
     * glPolygonOffset does: the depth entry is scaled by 1 + epsilon, with epsilon taken from the
     * view's near and far planes at a depth of 1 (Lengyel, Mathematics for 3D Game Programming).
     */
    public void addDepthOffset(int delta) {
        float n = Viewport.VIEW_NEAR;
        float f = Viewport.VIEW_FAR;
        float pz = 1;
        float epsilon = -2.0f * f * n * delta / ((f + n) * pz * (pz + delta));
        m[10] *= 1.0f + epsilon;
    }

    /** Sets this matrix to the identity. */
    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = 0.0f;
        }
        m[0] = 1.0f;
        m[5] = 1.0f;
        m[10] = 1.0f;
        m[15] = 1.0f;
    }

    /**
     * Writes a perspective projection for the frustum (left, right, bottom, top, near, far) into
     * {@code m} from {@code offset}, column-major.
     */
    public static void frustumM(float[] m, int offset, float left, float right, float bottom,
            float top, float near, float far) {
        float rWidth = 1.0f / (right - left);
        float rHeight = 1.0f / (top - bottom);
        float rDepth = 1.0f / (near - far);
        for (int i = 0; i < 16; i++) {
            m[offset + i] = 0.0f;
        }
        m[offset] = 2.0f * near * rWidth;
        m[offset + 5] = 2.0f * near * rHeight;
        m[offset + 8] = (right + left) * rWidth;
        m[offset + 9] = (top + bottom) * rHeight;
        m[offset + 10] = (far + near) * rDepth;
        m[offset + 11] = -1.0f;
        m[offset + 14] = 2.0f * far * near * rDepth;
    }

    /**
     * Writes the inverse of the matrix at {@code m[mOffset]} to {@code mInv[mInvOffset]}; both
     * may be the same. Returns false, leaving {@code mInv} unchanged, when the matrix is singular.
     */
    public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {
        float[] a = new float[16];
        System.arraycopy(m, mOffset, a, 0, 16);
        float[] inv = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                // cofactor of element (col, row) gives entry (row, col) of the adjugate
                inv[row * 4 + col] = cofactor(a, col, row);
            }
        }
        float det = 0.0f;
        for (int row = 0; row < 4; row++) {
            det += a[row] * inv[row * 4];
        }
        if (det == 0.0f) {
            return false;
        }
        for (int i = 0; i < 16; i++) {
            mInv[mInvOffset + i] = inv[i] / det;
        }
        return true;
    }

    /** The cofactor of the element at column {@code col}, row {@code row} of the column-major {@code a}. */
    private static float cofactor(float[] a, int col, int row) {
        float[] minor = new float[9];
        int k = 0;
        for (int c = 0; c < 4; c++) {
            if (c == col) continue;
            for (int r = 0; r < 4; r++) {
                if (r == row) continue;
                minor[k++] = a[c * 4 + r];
            }
        }
        float det = minor[0] * (minor[4] * minor[8] - minor[7] * minor[5])
                - minor[3] * (minor[1] * minor[8] - minor[7] * minor[2])
                + minor[6] * (minor[1] * minor[5] - minor[4] * minor[2]);
        return ((col + row) % 2 == 0) ? det : -det;
    }

    /** Projects the x,y,z at {@code vec[i..i+2]} in place, with the divide by w. */
    private void project(float[] vec, int i) {
        float x = vec[i], y = vec[i + 1], z = vec[i + 2];
        float w = m[3] * x + m[7] * y + m[11] * z + m[15];
        vec[i] = (m[0] * x + m[4] * y + m[8] * z + m[12]) / w;
        vec[i + 1] = (m[1] * x + m[5] * y + m[9] * z + m[13]) / w;
        vec[i + 2] = (m[2] * x + m[6] * y + m[10] * z + m[14]) / w;
    }

    /** out = a x b, all column-major; out may be a or b. */
    private void multiply(float[] a, float[] b, float[] out) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += a[k * 4 + row] * b[col * 4 + k];
                }
                tmp[col * 4 + row] = sum;
            }
        }
        System.arraycopy(tmp, 0, out, 0, 16);
    }
}
