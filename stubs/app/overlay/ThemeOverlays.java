// Stand-in for Material's MaterialThemeOverlay (renamed app.overlay.ThemeOverlays by this project): wraps a context in the theme overlay a view's style names.
package app.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import fendelor.apps.navBrowser.R;

public final class ThemeOverlays {
    private ThemeOverlays() {
    }

    /**
     * Returns context wrapped with the theme named by the materialThemeOverlay attribute of the
     * view's attributes or style; without one, or when context already has that theme, context
     * itself.
     */
    public static Context wrap(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(set, new int[] {R.attr.materialThemeOverlay}, defStyleAttr, defStyleRes);
        int overlay = a.getResourceId(0, 0);
        a.recycle();
        if (overlay == 0) {
            return context;
        }
        if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlay) {
            return context;
        }
        return new ContextThemeWrapper(context, overlay);
    }
}
