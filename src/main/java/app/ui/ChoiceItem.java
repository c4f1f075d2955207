package app.ui;

import javax.microedition.lcdui.ItemSelectListener;
import javax.microedition.lcdui.p0_2;
import javax.microedition.lcdui.s0_2;

/**
 * A selectable item that registers itself as its own command listener.
 */
public abstract class ChoiceItem extends s0_2 implements ItemSelectListener {

	public ChoiceItem(String label) {
		// Uses an empty group hint.
		this("", label);
	}

	public ChoiceItem(String groupHint, String label) {
		// Installs the shared command p0_2.M, which CommandItem reacts to, then listens to itself.
		super(groupHint, label, 2);
		g(p0_2.SELECT_COMMAND);
		setListener(this);
	}

	public void setCaption(String text) {
		z0(text);
	}
}
