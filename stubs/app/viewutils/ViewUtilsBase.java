// Stand-in for androidx.transition's ViewUtilsBase (below API 29; name kept in app.viewutils by this project): the operations built on public View API; transition alpha is the view's alpha.
package app.viewutils;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

class ViewUtilsBase implements ViewUtilsImpl {

    @Override
    public void removeGhost(View view) {
        GhostViewImpl.remove(view);
    }

    /** Below API 29 a view has no separate transition alpha, so its alpha stands in for it. */
    @Override
    public float getTransitionAlpha(View view) {
        return view.getAlpha();
    }

    @Override
    public void setTransitionAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    @Override
    public void clearOverlay(View view) {
        view.getOverlay().clear();
    }

    @Override
    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }

    @Override
    public void setVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Applies the matrix as the view's translation, scale and rotation around its top left corner;
     * null or the identity clears them. Skew is not kept.
     */
    @Override
    public void setAnimationMatrix(View view, Matrix matrix) {
        if (matrix == null || matrix.isIdentity()) {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setRotation(0f);
            return;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setTranslationX(v[Matrix.MTRANS_X]);
        view.setTranslationY(v[Matrix.MTRANS_Y]);
        view.setScaleX((float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]));
        view.setScaleY((float) Math.hypot(v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]));
        view.setRotation((float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])));
    }

    /** Turns a matrix in window coordinates into one in the view's own coordinates. */
    @Override
    public void transformMatrixToLocal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View vp = (View) parent;
            transformMatrixToLocal(vp, matrix);
            matrix.postTranslate(vp.getScrollX(), vp.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix vm = view.getMatrix();
        if (!vm.isIdentity()) {
            Matrix inverse = new Matrix();
            if (vm.invert(inverse)) {
                matrix.postConcat(inverse);
            }
        }
    }
}
