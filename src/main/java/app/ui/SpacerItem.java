/*
 * Command built from text, with fixed type 8 and priority 0.
 */
package app.ui;

import javax.microedition.lcdui.Command;

public class SpacerItem extends Command {
	
	public SpacerItem(String text) {
		super(text, 8, 0);
	}

}
