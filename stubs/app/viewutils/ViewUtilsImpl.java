// Stand-in for androidx.transition's ViewUtilsBase as the type of ViewUtils' implementation (renamed app.viewutils.ViewUtilsImpl by this project): the view operations a transition needs.
package app.viewutils;

import android.graphics.Matrix;
import android.view.View;

interface ViewUtilsImpl {
    void removeGhost(View view);

    float getTransitionAlpha(View view);

    void setTransitionAlpha(View view, float alpha);

    void clearOverlay(View view);

    void setLeftTopRightBottom(View view, int left, int top, int right, int bottom);

    void setVisibility(View view, int visibility);

    void setAnimationMatrix(View view, Matrix matrix);

    void transformMatrixToLocal(View view, Matrix matrix);
}
