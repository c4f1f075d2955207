// Stand-in for androidx.transition's GhostViewPort (renamed app.viewutils.GhostViewImpl by this project): draws a view's picture in its parent's overlay, at the view's place, until the ghost is removed.
package app.viewutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.WeakHashMap;

class GhostViewImpl implements GhostView {
    private static final WeakHashMap<View, GhostViewImpl> ghosts = new WeakHashMap<>();

    private final ViewGroup parent;
    private final BitmapDrawable picture;

    GhostViewImpl(View view) {
        ViewParent p = view.getParent();
        parent = p instanceof ViewGroup ? (ViewGroup) p : null;
        int width = view.getWidth();
        int height = view.getHeight();
        if (parent != null && width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            picture = new BitmapDrawable(view.getResources(), bitmap);
            picture.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            parent.getOverlay().add(picture);
        } else {
            picture = null;
        }
        GhostViewImpl old = ghosts.put(view, this);
        if (old != null) {
            old.detach();
        }
    }

    /** Removes the ghost drawn for view, if there is one. */
    static void remove(View view) {
        GhostViewImpl ghost = ghosts.remove(view);
        if (ghost != null) {
            ghost.detach();
        }
    }

    private void detach() {
        if (picture != null) {
            parent.getOverlay().remove(picture);
        }
    }
}
