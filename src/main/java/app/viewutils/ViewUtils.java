/*
 * Static view helpers for transitions that forward most calls to one implementation chosen by SDK
 * level. Two Property objects let animators drive transition alpha and clip bounds. addGhost and
 * getOverlay bypass that implementation and wrap the view in a new GhostViewImpl or
 * ViewOverlayImpl on each call.
 */
package app.viewutils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

class ViewUtils {
    /**
     * Picked once when the class loads: ViewUtilsApi29 on API 29 and above, ViewUtilsBase below
     * that.
     */
    private static ViewUtilsImpl impl = Build.VERSION.SDK_INT >= 29 ?
            new ViewUtilsApi29() :
            new ViewUtilsBase();

    /**
     * Goes through getTransitionAlpha and setTransitionAlpha, so animations use the same
     * implementation as direct calls.
     */
    static final Property<View, Float> translationAlpha = new Property<View, Float>(Float.class, "translationAlpha") {
        @Override
        public Float get(View object) {
            return getTransitionAlpha(object);
        }

        @Override
        public void set(View object, Float value) {
            setTransitionAlpha(object, value);
        }
    };

    /**
     * Delegates to ViewCompat for clip bounds rather than to impl.
     */
    static final Property<View, Rect> clipBounds = new Property<View, Rect>(Rect.class, "clipBounds") {
        @Override
        public Rect get(View object) {
            return ViewCompat.getClipBounds(object);
        }

        @Override
        public void set(View object, Rect value) {
            ViewCompat.setClipBounds(object, value);
        }
    };

    /**
     * Ghost removal goes through impl, unlike addGhost.
     */
    static void removeGhost(View view) {
        impl.removeGhost(view);
    }

    static GhostView addGhost(View view) {
        GhostViewImpl ghostView = new GhostViewImpl(view);
        return ghostView;
    }

    static float getTransitionAlpha(View view) {
        return impl.getTransitionAlpha(view);
    }

    static ViewOverlay getOverlay(View view) {
        ViewOverlayImpl viewOverlay = new ViewOverlayImpl(view);
        return viewOverlay;
    }

    static void clearOverlay(View view) {
        impl.clearOverlay(view);
    }

    static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    static void setTransitionAlpha(View view, float alpha) {
        impl.setTransitionAlpha(view, alpha);
    }

    static void setVisibility(View view, int visibility) {
        impl.setVisibility(view, visibility);
    }

    static void setAnimationMatrix(View view, Matrix matrix) {
        impl.setAnimationMatrix(view, matrix);
    }

    static void transformMatrixToLocal(View view, Matrix matrix) {
        impl.transformMatrixToLocal(view, matrix);
    }
}
