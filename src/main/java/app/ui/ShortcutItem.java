/*
 * Underlined, plainly styled command item that opens its stored command string as a URL through
 * the midlet when pressed. With no command set, pressing does nothing.
 */
package app.ui;

import app.bootstrap.AppBootstrap;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public class ShortcutItem extends CommandItem {
	
	private String command;

	public ShortcutItem(String label) {
		super(label);
		setColor(0);
		applyPlainStyle();
		setUnderlined();
	}
	
	@Override
	public void setCaption(String text) {
		setText(text);
	}
	
	@Override
	protected void onPressed() {
		if (command != null) {
			AppBootstrap.getHandler().getMidlet().openUrl(command);
		}
	}

	/**
	 * Returns this so it can be chained after construction.
	 */
	public ShortcutItem setCommand(String command) {
		this.command = command;
		return this;
	}
	
	/**
	 * Only the shared select command triggers onPressed.
	 */
	@Override
	public void onItemSelected(Command item, Item baseItem) {
		if (item==List.SELECT_COMMAND) {
			onPressed();
		}
	}
}
