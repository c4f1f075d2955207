package app.ui;

import javax.microedition.lcdui.Item;

public class SelectableCasts {
	
	/**
	 * Returns null when the item does not implement IndexSelectable.
	 */
	public static IndexSelectable asIndexSelectable(Item item) {
		return item instanceof IndexSelectable ? (IndexSelectable) item : null;
	}
}
