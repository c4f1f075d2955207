/*
 * Dialog action that fills the text input whose id equals target with the template-expanded value.
 * An unknown id or a non-text item is skipped without error.
 */
package license.dialog;

public class SetTextAction extends DialogAction {
	private String target;
	private String value;

	public SetTextAction(String title, String target, String value) {
		this.title = title;
		this.target = target;
		this.value = value;
	}

	public void execute() {
		DialogForm.NamedItem targetItem = dialog.findItem(target);
		if (targetItem != null && targetItem instanceof DialogForm.TextInputItem) {
			((DialogForm.TextInputItem) targetItem).setText(expandTemplate(value));
		}
	}

}
