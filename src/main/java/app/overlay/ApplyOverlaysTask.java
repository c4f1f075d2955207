/*
 * A background task that installs the selected overlay files, passing the menu's dirty flag, and
 * repaints the track view. It then sleeps so that the work lasts at least one second. On
 * completion it turns off the ticker that OverlayMenuListener switched on before starting it.
 */
package app.overlay;

import app.core.AppLog;
import app.core.Task;
import app.maps2.OverlayManager;
import app.ui3.AppController;

import fendelor.apps.common.AppContext;

class ApplyOverlaysTask extends Task {
    final OverlayMenuListener listener;
    final String[] overlayFiles;

    ApplyOverlaysTask(OverlayMenuListener listener, String[] overlayFiles) {
        this.listener = listener;
        this.overlayFiles = overlayFiles;
    }

    @Override
    public void onInit() throws Exception {
        long started = System.currentTimeMillis();
        OverlayManager.getInstance().setOverlayFiles(overlayFiles, listener.menu.dirty);
        AppContext.getApplication().getTrackView().repaint();
        long duration = System.currentTimeMillis() - started;
        // A 300 ms update leads to a 700 ms sleep; an update lasting a second or more does not
        // sleep at all.
        long wait = 1000 - duration;
        AppLog.writeLog("Dur: " + duration);
        if (wait > 0) {
            Thread.sleep(wait);
        }
    }

    @Override
    public void onComplete() {
        AppController.setTicker(false, null);
    }
}
