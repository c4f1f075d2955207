package javax.microedition.lcdui;

import android.widget.Button;

import javax.microedition.midlet.MIDlet;

/**
 * Button that keeps a reference to the item it represents.
 */
public class ItemButton extends Button implements ItemHolder {

	private Item r;

	public ItemButton(Item item) {
		super(MIDlet.getContext());
		this.r = item;
	}

	@Override
	public Item getItem() {
		return r;
	}
}
