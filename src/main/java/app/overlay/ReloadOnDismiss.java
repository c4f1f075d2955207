/*
 * A sync screen that, when hidden, marks the overlay menu dirty so the next confirmation
 * re-applies overlays. On a fast hide it also refills the form.
 */
package app.overlay;

import app.login.ItemList;
import app.login.SyncScreen;

class ReloadOnDismiss extends SyncScreen {
    final OverlayMenuListener listener;

    ReloadOnDismiss(OverlayMenuListener listener, ItemList items) {
        super(items);
        this.listener = listener;
    }

    @Override
    protected void onScreenHidden(boolean fast) {
        if(fast) {
            listener.menu.fillOverlayFiles(listener.form);
        }
        listener.menu.dirty = true;
    }
}
