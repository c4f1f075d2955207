// Stand-in for androidx.core's ViewCompat: clip bounds delegate to android.view.View.
package androidx.core.view;

import android.graphics.Rect;
import android.view.View;

public class ViewCompat {
    private ViewCompat() {
    }

    public static Rect getClipBounds(View view) {
        return view.getClipBounds();
    }

    public static void setClipBounds(View view, Rect clipBounds) {
        view.setClipBounds(clipBounds);
    }
}
