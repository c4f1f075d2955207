package app.ui;

import javax.microedition.lcdui.ItemSelectListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

/**
 * A selectable item that registers itself as its own command listener.
 */
public abstract class ChoiceItem extends StringItem implements ItemSelectListener {

	public ChoiceItem(String label) {
		// Uses an empty group hint.
		this("", label);
	}

	public ChoiceItem(String groupHint, String label) {
		// Installs the shared command List.M, which CommandItem reacts to, then listens to itself.
		super(groupHint, label, 2);
		addCommand(List.SELECT_COMMAND);
		setListener(this);
	}

	public void setCaption(String text) {
		setText(text);
	}
}
