/*
 * Pairs an Item with a layout weight and an index; the shorter constructors default index to 0 and
 * weight to 1.
 */
package app.ui;

import javax.microedition.lcdui.Item;

public class ItemEntry {
	public Item item;
	public int weight, index;

	public ItemEntry(Item item, int weight) {
		this.item = item;
		this.weight = weight;
		index = 0;
	}
	
	public ItemEntry(Item item, int weight, int index) {
		this.item = item;
		this.weight = weight;
		this.index = index;
	}
	
	public ItemEntry(Item item) {
		this.item = item;
		weight = 1;
		index = 0;
	}
	
}
