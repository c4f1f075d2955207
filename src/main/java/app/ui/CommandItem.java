package app.ui;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Base for items that act when the shared List.M command fires.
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
	public void onItemSelected(Command label, Item item) {
		// Compared by identity; other commands are ignored.
		if (label == List.SELECT_COMMAND) {
			onPressed();
		}
	}
}
