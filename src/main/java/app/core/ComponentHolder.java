/*
 * Pairs a title with an Applicable action and builds a Popup command from that title on the first
 * getCommand call, then reuses it.
 */
package app.core;

import app.ui.Popup;
import javax.microedition.lcdui.Command;

public class ComponentHolder {
	private String title;
	private Command command;
	private Applicable action;

	public ComponentHolder(String title, Applicable action) {
		this.title = title;
		this.action = action;
	}

	// created lazily on first access
	public Command getCommand() {
		if (command == null) {
			command = new Popup(title, Command.ITEM, 3);
		}
		return command;
	}

	public Applicable getAction() {
		return action;
	}
}
