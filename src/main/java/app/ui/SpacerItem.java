package app.ui;

import javax.microedition.lcdui.n_2;

/**
 * Command with type 8 and priority 0, used only as a separator.
 */
public class SpacerItem extends n_2 {
	
	public SpacerItem(String text) {
		super(text, 8, 0);
	}

}
