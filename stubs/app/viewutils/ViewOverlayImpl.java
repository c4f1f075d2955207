// Stand-in for androidx.transition's ViewOverlayApi18 (renamed app.viewutils.ViewOverlayImpl by this project): the view's platform overlay.
package app.viewutils;

import android.view.View;

class ViewOverlayImpl implements ViewOverlay {
    private final android.view.ViewOverlay overlay;

    ViewOverlayImpl(View view) {
        overlay = view.getOverlay();
    }
}
