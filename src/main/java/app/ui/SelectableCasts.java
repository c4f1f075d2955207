package app.ui;

import javax.microedition.lcdui.Item;

public class SelectableCasts {
	
	/**
	 * Returns null when the item does not implement Colorable.
	 */
	public static Colorable asColorable(Item item) {
		return item instanceof Colorable ? (Colorable) item : null;
	}
}
