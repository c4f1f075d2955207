/*
 * Manages a header item and its child items on a Form. While the group is expanded, the children
 * sit in the slots right after the header; while it is collapsed, they are removed from the form.
 * attachTo must run before anything reaches the screen. It reads the saved state, appends an
 * optional spacer and the header, and inserts the children if the group is expanded. Every form
 * operation finds the header by searching the form, so items inserted above the group do not upset
 * the positions.
 */
package app.ui;

import app.core.CollectionUtils;
import app.core.ObjectList;
import app.core.IndexedAppender;
import settings.AppSettings;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;

/**
 * Collapsible section: a header item followed in the list by its children when expanded; i
 * appends a child and returns its position.
 */
public class ExpandableGroup implements IndexedAppender<Item> {
	/**
	 * Starts collapsed unless the protected constructor or a saved value says otherwise.
	 */
	private boolean collapsed = true;
	/**
	 * May contain nulls; insertChildren and removeChildren skip them.
	 */
	private ObjectList<Item> children = new ObjectList<>();
	private String title;
	private CommandItem header;
	/**
	 * Null until attachTo is called; every form operation returns early while it is null.
	 */
	protected Form list;
	private PropertyStore store;
	/**
	 * Prefix of the persisted key; the key actually stored is this prefix followed by
	 * ".collapsed".
	 */
	private String storeKey;

	public ExpandableGroup(String title, Item[] baseItems) {
		this(title, baseItems, true);
	}

	protected ExpandableGroup(String title, Item[] baseItems, boolean collapsed) {
		this.collapsed = collapsed;
		// Replaces the empty default list with one built from the array.
		children = CollectionUtils.fromArray(baseItems);
		this.title = title;
		header = createHeader(new Runnable() {
			@Override
			public void run() {
				// Toggle order: flip the flag, move the children, then persist; the header's own
				// onPressed refreshes the arrow text afterwards.
				ExpandableGroup.this.collapsed = !ExpandableGroup.this.collapsed;
				toggleChildren();
				saveCollapsed(ExpandableGroup.this.collapsed);
			}
		});
	}

	private void insertChildren() {
		if (list == null) {
			return;
		}
		// Example: with the header at 3 and children [a, null, b], a goes to 4 and b to 5.
		final int index = indexOfItem(list, header);
		if (index < 0) {
			return;
		}
		int pos = index + 1;
		for (int i = 0; i < children.size(); i++) {
			final Item item = children.elementAt(i);
			if (item == null) {
				// Skipped nulls take no slot, so later children follow directly.
				continue;
			}
			list.insertItem(pos++, item);
		}
	}

	private CommandItem createHeader(final Runnable action) {
		final CommandItem i = new CommandItem(headerText(title)) {
			@Override
			protected void onPressed() {
				action.run();
				// Refresh texts
				setText(headerText(title));
			}
		};
		i.applyHeaderStyle();
		return i;
	}

	/**
	 * Down-pointing triangle while collapsed, up-pointing triangle while expanded.
	 */
	private String headerText(final String text) {
		if (collapsed) {
			return "\u25BC " + text;
		} else {
			return "\u25B2 " + text;
		}
	}

	/**
	 * Identity search; returning -1 when the header is not on the form makes insert and remove do
	 * nothing.
	 */
	private int indexOfItem(final Form list, final Item subItem) {
		for (int i = 0; i < list.size(); i++) {
			if (subItem == list.get(i)) {
				return i;
			}
		}
		return -1;
	}

	public void clearChildren() {
		// Remove the children only if they are added to screen.
		if (!collapsed) {
			removeChildren();
		}
		// The list is emptied even while collapsed, so a later expand shows nothing.
		children.clear();
	}

	private void removeChildren() {
		if (list == null) {
			return;
		}
		final int index = indexOfItem(list, header);
		if (index < 0) {
			return;
		}

		// Removes the slot after the header once per non-null child; all children sit there in a
		// row.
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) != null) {
				list.delete(index + 1);
			}
		}
	}

	private void toggleChildren() {
		if (collapsed) {
			removeChildren();
		} else {
			insertChildren();
		}
	}

	public void attachTo(final Form l) {
		if (store != null) {
			// Only the stored string "true" means expanded, because saveCollapsed stores the
			// inverse of collapsed; any other non-null value collapses the group.
			final String collapsedValue = store.getProperty2(storeKey + ".collapsed");
			if (collapsedValue != null) {
				collapsed = !"true".equals(collapsedValue);
			}
		}
		list = l;
		// The optional spacer goes before the header, so it is not counted among the slots after
		// the header.
		if (AppSettings.instance.separateGroups()) {
			list.append(new Spacer(""));
		}
		list.append(header);
		if (!collapsed) {
			insertChildren();
			// Refreshes the arrow, because the header text was made before the stored state was
			// read.
			header.setText(headerText(title));
		}
	}

	@Override
	public int append(final Item item) {
		if (!collapsed && list != null) {
			final int headerItem = indexOfItem(list, header);
			if (headerItem >= 0) {
				list.insertItem(headerItem + 1 + children.size(), item);
			}
		}
		children.append(item);
		return children.size() - 1;
	}

	protected void saveCollapsed(final boolean value) {
		if (store != null) {
			store.setProperty(storeKey + ".collapsed", value ? "false" : "true");
		}
	}

	/**
	 * Does nothing when the state is unchanged; otherwise the form is touched only if attached,
	 * but the text is always refreshed and the state persisted.
	 */
	public void setCollapsed(final boolean state) {
		if (collapsed != state) {
			collapsed = state;
			if (list != null) {
				toggleChildren();
			}
			header.setText(headerText(title));
			saveCollapsed(collapsed);
		}
	}

	/**
	 * Must be called before attachTo for the saved state to be read.
	 */
	public void setPersistence(final String key, final PropertyStore store) {
		this.storeKey = key;
		this.store = store;
	}

	public void setTitle(final String text) {
		title = text;
		if (header != null) {
			header.setText(headerText(text));
		}
	}
}
