/*
 * Row button that, when pressed, starts a DeleteConfirm delete task for the overlay's target; it
 * keeps the form and check box so the task can refresh and uncheck them.
 */
package app.overlay4;

import app.maps2.MapAction;
import app.ui.CheckItem;
import app.ui.CommandItem;

class DeleteAction extends CommandItem {

	final CheckItem checkItem;

	final OverlayFilesForm.OverlayItem item;

	final OverlayFilesForm form;

	DeleteAction(OverlayFilesForm form, String label, OverlayFilesForm.OverlayItem item, CheckItem move) {
		super(label);
		this.form = form;
		this.item = item;
		checkItem = move;
	}

	@Override
	protected void onPressed() {
		DeleteConfirm delete = new DeleteConfirm(this, item.createDescriptor(), MapAction.Delete, null);
		delete.launch();
		return;
	}
}
