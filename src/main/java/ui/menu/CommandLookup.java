package ui.menu;

import app.core.MenuItem2;
import app.core.Plugin;
import app.core.Processor;

/**
 * Utility class for finding commands by menu help item.
 */
public final class CommandLookup {

	/**
	 * Find a command based on its help info.
	 * 
	 * @param category
	 *            The menu item that will be searched for in the commands'
	 *            menus.
	 * @param structure
	 *            Processor with the commands as children.
	 * @return null : Not found.
	 */
	public static Plugin findByHelpInfo(Processor structure, MenuItem2 category) {
		// Goes through the children in order and returns the first match.
		for (Plugin next : structure.getChildren()) {
			// Compares by reference, so an equal but distinct menu item is not found.
			if (next.getCategory() == category) {
				return next;
			}
		}
		// Returned when no child refers to this menu item.
		return null;
	}
}
