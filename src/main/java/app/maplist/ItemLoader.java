/*
 * Runs on the UI thread to add one pressable entry for a newly reported named item and record it,
 * then either reopens the current service or clears the searching ticker.
 */
package app.maplist;

import app.service2.Named;

class ItemLoader implements Runnable {

		final Named item;
		final boolean reopen;
		final MapListScreen screen;

		ItemLoader(MapListScreen scr, Named item, boolean reopen) {
			super();
			screen = scr;
			this.item = item;
			this.reopen = reopen;
		}

		public void run() {
			if (item != null && !screen.loadedItems.contains(item)) {
				String name = item.getName();
				// Items with a null or empty name are neither shown nor recorded, so a later
				// report of the same item is checked again.
				if (name != null && name.length() > 0) {
					ItemCallback cal = new ItemCallback(this, name);
					screen.form.append(cal);
					screen.loadedItems.add(item);
				}
			}
			// Once Back has cleared busy, loaders stop reopening and only remove the ticker.
			if (reopen && screen.busy) {
				screen.openMap(screen.current, false);
				return;
			}
			screen.form.setTicker(null);
		}
	}
