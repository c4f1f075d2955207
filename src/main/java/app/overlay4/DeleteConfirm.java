/*
 * Delete task for one overlay row. On start it unchecks the row's check box. On success it reloads
 * the form's overlay list, using the sorted map listing only when the overlay's target has no
 * path.
 */
package app.overlay4;

import app.maps2.MapAction;
import app.maps2.MapTarget;
import app.maps2.MapUpdateTask;

class DeleteConfirm extends MapUpdateTask {

    private final DeleteAction action;

    DeleteConfirm(DeleteAction action, app.maps2.MapTarget descriptor, MapAction action1, Object completionReceiver) {
            super(descriptor, action1, completionReceiver);
            this.action = action;
    }

    @Override
    protected void onComplete(boolean success) {
            if (success) {
                    action.form.loadOverlays(!action.item.createDescriptor().hasPath());
            }
    }

    @Override
    protected void onStart(MapTarget descriptor) {
            super.onStart(descriptor);
            action.checkItem.setChecked(false);
    }
}
