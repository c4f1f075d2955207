/*
 * A plain button that holds the item it was made for and returns it from getItem().
 */
package javax.microedition.lcdui;

import android.widget.Button;

import javax.microedition.midlet.MIDlet;

public class ItemButton extends Button implements ItemHolder {

	private Item item;

	public ItemButton(Item item) {
		super(MIDlet.getContext());
		this.item = item;
	}

	@Override
	public Item getItem() {
		return item;
	}
}
