/*
 * Builds a ToolbarRow from an ItemEntry array after dropping every entry that is null or holds a
 * null item. The factory helpers wrap two or four Items with weight 1.
 */
package app.ui;

import app.core.ObjectList;
import app.ui2.ToolbarRow;
import javax.microedition.lcdui.Item;

public class EntryGroup extends ToolbarRow {

	public EntryGroup(ItemEntry[] items) { super(removeInvalid(items)); }

	private static ItemEntry[] removeInvalid(ItemEntry[] raw) {
		boolean dirty = false;
		// Scans first, so that when no entry is invalid the caller's array is returned as it is,
		// without building a copy.
		for (ItemEntry item: raw) if (isInvalid(item)) { dirty = true; break; }
		if (dirty) {
			ObjectList buffer = new ObjectList();
			for (ItemEntry item: raw) { if (!isInvalid(item)) buffer.add(item); }
			raw = (ItemEntry[]) buffer.toArray(new ItemEntry[buffer.size()]);
		}
		return raw;
	}

	public static EntryGroup pairOf(ItemEntry a, ItemEntry b)  {	
		return new EntryGroup(new ItemEntry[]{a, b});
	}

	public static EntryGroup twoItems(Item a, Item b)  {
		return new EntryGroup(new ItemEntry[]{new ItemEntry(a,1), new ItemEntry(b,1)});
	}

	public static EntryGroup fourItems(Item a, Item b, Item c, Item d)  {
		return new EntryGroup(new ItemEntry[]{new ItemEntry(a,1), new ItemEntry(b,1), new ItemEntry(c,1), new ItemEntry(d,1)});
	}

	private static boolean isInvalid(ItemEntry item) {
		return item == null ? true : item.item == null;
	}

}
