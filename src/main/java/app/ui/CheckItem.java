/*
 * Checkbox made from a choice group holding one entry at index 0, whose selection state is the
 * checked state. The item listens to its own state changes and calls the onActivated and
 * onCheckedChanged hooks, in that order, for subclasses to override.
 */
package app.ui;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.ChoiceGroup;

public class CheckItem extends ChoiceGroup implements ItemStateListener {
	
	/**
	 * Payload supplied by the caller; this class only stores it.
	 */
	public Object data;

	public CheckItem(final String text) {
		this(text, null);
	}
	
	public CheckItem(final String text,final boolean check) {
		this(text, null);
		// Applied after delegation, so the constructors that do not take a flag leave the entry in
		// the group's default state.
		setChecked(check);
	}

	public CheckItem(final String text, Object data) {
		this(text, data, false);
	}
	
	public CheckItem(final String text, Object data,final boolean horizontal) {
		super("", 2, true, horizontal);
		append(text, null);
		this.data=data;
		setItemStateListener(this);
	}

	public boolean isChecked() {
		return isSelected(0);
	}

	protected void onActivated() {
	}

	protected void onCheckedChanged(boolean value) {
	}

	public void setChecked(final boolean checked) {
		setSelectedIndex(0, checked);
	}

	@Override
	public void itemStateChanged(Item baseItem) {
		// Reacts only when the change came from this item.
		if (baseItem == this) {
			onActivated();
			onCheckedChanged(isChecked());
		}
	}
}
