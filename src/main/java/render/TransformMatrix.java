/*
 * Thin wrapper over an Android Matrix. rotate, scale, skew and translate post-multiply, so each is
 * applied after the existing transform. concat pre-multiplies, so the other matrix is applied
 * first.
 */
package render;

import android.graphics.Matrix;

public class TransformMatrix {
    Matrix mtx;

    public TransformMatrix() {
        mtx=new Matrix();
    }

    public TransformMatrix(TransformMatrix mtx) {
        // The new wrapper shares the source's Matrix object, so changes made through either
        // wrapper affect both.
        this.mtx=mtx.getMatrix();
    }

    public TransformMatrix(Matrix mtx) {
        // The given Matrix is stored as is, so later changes to it show through this wrapper.
        this.mtx=mtx;
    }

    public Matrix getMatrix(){
        return mtx;
    }

    public void rotate(float v) {
        mtx.postRotate(v);
    }

    public void scale(float sx, float sy) {
        mtx.postScale( sx, sy);
    }

    public void skew(float kx, float ky) {
        mtx.postSkew(kx, ky);
    }

    public void translate(float dx, float dy) {
        mtx.postTranslate(dx, dy);
    }

    public void concat(TransformMatrix other) {
        this.mtx.preConcat(other.getMatrix());
    }

    public void setValues(float[] floats) {
        // Android's Matrix reads nine values, in row-major order, from the array.
        mtx.setValues(floats);
    }
}
