package app.ui;

import javax.microedition.lcdui.i0_2;

public class ItemEntry {
	public i0_2 item;
	public int weight, index;

	public ItemEntry(i0_2 item, int weight) {
		this.item = item;
		this.weight = weight;
		index = 0;
	}
	
	public ItemEntry(i0_2 item, int weight, int index) {
		this.item = item;
		this.weight = weight;
		this.index = index;
	}
	
	/**
	 * Default weight is 1 and default index is 0.
	 */
	public ItemEntry(i0_2 item) {
		this.item = item;
		weight = 1;
		index = 0;
	}
	
}
