package app.ui;

import javax.microedition.lcdui.i0_2;

public class SelectableCasts {
	
	/**
	 * Returns null when the item does not implement IndexSelectable.
	 */
	public static IndexSelectable asIndexSelectable(i0_2 item) {
		return item instanceof IndexSelectable ? (IndexSelectable) item : null;
	}
}
