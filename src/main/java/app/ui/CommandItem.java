package app.ui;

import javax.microedition.lcdui.i0_2;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.p0_2;

/**
 * Base for items that act when the shared p0_2.M command fires.
 */
public abstract class CommandItem extends ChoiceItem {

	public CommandItem(String label) {
		super(label);
	}

	public CommandItem(String groupHint, String label) {
		super(groupHint, label);
	}

	protected abstract void onPressed();

	@Override
	public void onItemSelected(Command label, i0_2 item) {
		// Compared by identity; other commands are ignored.
		if (label == p0_2.SELECT_COMMAND) {
			onPressed();
		}
	}
}
