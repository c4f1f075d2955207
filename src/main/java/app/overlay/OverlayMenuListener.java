/*
 * Handles commands on the overlay form. The sync command opens a sync screen for the overlay
 * scope, which reloads the form when it is hidden. Any other command returns to the saved screen.
 * If the selection differs from the active overlay files, or a sync has marked the menu dirty, it
 * then shows the updating ticker and starts ApplyOverlaysTask on the default executor.
 */
package app.overlay;

import app.core.CollectionUtils;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.core.Applicable;
import app.core.TaskExecutor;
import app.login.ItemList;
import app.login.SyncScope;
import app.maps2.OverlayManager;
import app.ui3.AppController;

import shared.onyx.lang.StringTable;

class OverlayMenuListener implements CommandListener {
    final OverlayMenu menu;
    final Form form;
    final Applicable callback;

    OverlayMenuListener(OverlayMenu menu, Form form, Applicable callback) {
        this.menu = menu;
        this.form = form;
        this.callback = callback;
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == menu.SYNC_ITEM) {
            new ReloadOnDismiss(this, new ItemList().add(SyncScope.OVERLAYS)).showSyncScreen(callback);
        } else {
            AppController.getPlatform().setCurrent(menu.menuHandle);

            String[] selected = menu.selectedFiles(form);
            String[] previous = OverlayManager.getInstance().getOverlayFiles();
            // If the selection is unchanged and dirty is false, confirming only closes the form,
            // and no task or ticker is started.
            if(menu.dirty || !CollectionUtils.arraysEqual(selected, previous)) {
                AppController.setTicker(true, StringTable.updatingOverlays);
                TaskExecutor.runDefault(new ApplyOverlaysTask(this, selected));
            }
        }
    }
}
