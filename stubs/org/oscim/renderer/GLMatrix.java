// Stand-in for the old (minified) VTM GLMatrix, with only the members the callers use (l, p, m, n, f, h, b, g, r, k); it takes precedence over vtm 0.21.0's GLMatrix.
package org.oscim.renderer;

/**
 * A 4x4 float matrix stored column-major, as OpenGL expects it (element at row r, column c is
 * {@code m[c * 4 + r]}; the translation sits in {@code m[12..14]}).
 * <p>
 * The callers chain transforms in reading order: after {@code a.f(b)} the matrix first applies
 * {@code a}, then {@code b}; after {@code a.h(b)} it first applies {@code b}, then {@code a}.
 */
public class GLMatrix {

    private final float[] m = new float[16];
    private final float[] tmp = new float[16];

    /** Sets this matrix to the identity (setIdentity). */
    public void l() {
        for (int i = 0; i < 16; i++) {
            m[i] = 0.0f;
        }
        m[0] = 1.0f;
        m[5] = 1.0f;
        m[10] = 1.0f;
        m[15] = 1.0f;
    }

    /** Sets this matrix to a translation by (x, y, z) (setTranslation). */
    public void p(float x, float y, float z) {
        l();
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    /**
     * Sets this matrix to a rotation of {@code angle} degrees, counter-clockwise, around the axis
     * (x, y, z) (setRotation). The axis need not be normalized; a zero axis gives the identity.
     */
    public void m(float angle, float x, float y, float z) {
        l();
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len == 0.0f) {
            return;
        }
        x /= len;
        y /= len;
        z /= len;
        double rad = Math.toRadians(angle);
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

    /** Sets this matrix to a scale by (sx, sy, sz) (setScale). */
    public void n(float sx, float sy, float sz) {
        l();
        m[0] = sx;
        m[5] = sy;
        m[10] = sz;
    }

    /**
     * Appends {@code next}: the result first applies this matrix, then {@code next}. In the
     * callers' reading order this is this = this * next; in column-major form it is next x this.
     */
    public void f(GLMatrix next) {
        multiply(next.m, m, m);
    }

    /**
     * Prepends {@code first}: the result first applies {@code first}, then this matrix. In the
     * callers' reading order this is this = first * this; in column-major form it is this x first.
     */
    public void h(GLMatrix first) {
        multiply(m, first.m, m);
    }

    /** Sets this matrix to a copy of {@code src} (copy). */
    public void b(GLMatrix src) {
        System.arraycopy(src.m, 0, m, 0, 16);
    }

    /**
     * Sets this matrix to {@code lhs x rhs} in column-major form, the product that first applies
     * {@code rhs}, then {@code lhs} (multiplyMM); this may be {@code lhs} or {@code rhs}.
     */
    public void g(GLMatrix lhs, GLMatrix rhs) {
        multiply(lhs.m, rhs.m, m);
    }

    /**
     * Sets this matrix to the transpose of {@code src} (transposeM); for a pure rotation this is
     * its inverse. {@code src} may be this matrix.
     */
    public void r(GLMatrix src) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                tmp[col * 4 + row] = src.m[row * 4 + col];
            }
        }
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** Uploads this matrix to the mat4 uniform at {@code location} of the current program (setAsUniform). */
    public void k(int location) {
        e_2.c.glUniformMatrix4fv(location, 1, false, m, 0);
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
