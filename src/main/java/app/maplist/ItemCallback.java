/*
 * A command item that, when pressed, makes its loader's screen launch the loader's item.
 */
package app.maplist;

import app.ui.CommandItem;

class ItemCallback extends CommandItem {

	final ItemLoader loader;

	ItemCallback(ItemLoader loader, String name) {
		super(name);
		this.loader = loader;
	}

	protected void onPressed() {
		loader.screen.launchMap(loader.item);
	}

}
