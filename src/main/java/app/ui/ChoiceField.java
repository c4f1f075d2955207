/*
 * Holds one value chosen from a list of options. The value is shown as a caption on a pressable
 * item, with its icon in a separate image item. Pressing the caption builds a selection list page
 * with one row per option. Choosing a row calls setValue. setValue updates the caption and icon,
 * writes the value to preferences under the key given to loadFrom, and then calls onChanged.
 * getDisplay builds the view once, so setShowImages must be called before the first getDisplay
 * call.
 */
package app.ui;

import app.bootstrap.AppBootstrap;
import app.core.AppLog;
import app.core.Converter;
import app.core.ObjectList;
import app.core.ValueChecks;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.lcdui.Displayable;
import shared.onyx.lang.StringTable;

public class ChoiceField {
	/**
	 * Default command of the selection page; any command other than CANCEL makes the listener read
	 * the selected index.
	 */
	private final static Command NO_ICON = new Command("#1", 4, 1);
	/**
	 * Back command; pressing it leaves the value unchanged.
	 */
	private final static Command CANCEL = new Command(StringTable.back, 2, 2);
	private String title;
	private Converter<Object, String> labelSource;
	private Converter<Object, Image> iconSource;
	private Converter<Object, String> hintSource;
	private ObjectList<Object> options;
	private ImageItem summary;
	private Object value;
	/**
	 * Pressable caption that shows the current label; pressing it opens the selection page.
	 */
	private CommandItem root;
	private Item display;
	private boolean showImages = true;
	/**
	 * Preference key set by loadFrom; while it is null, value changes are not persisted.
	 */
	private String propertyKey;

	public ChoiceField(final String title, final ObjectList<Object> list, final Converter<Object, String> labelSource, Converter<Object, Image> iconSource) {
		this(title, list, labelSource, iconSource, null);
	}

	public ChoiceField(final String title, final ObjectList<Object> options, final Converter<Object, String> labelSource, Converter<Object, Image> iconSource,
			Converter<Object, String> hintSource) {
		this.title = title;
		this.labelSource = labelSource;
		this.iconSource = iconSource;
		this.hintSource = hintSource;
		this.options = options;
		summary = new ImageItem(null, null, 0, null);
		root = new CommandItem("") {
			@Override
			protected void onPressed() {
				buildPage();
			}
		};
		// Preselects the first option with saveOld false, so construction neither writes a
		// preference nor calls onChanged.
		select(options.elementAt(0), false);
	}

	private void buildPage() {
		// Closes any open dialogs before the new list page is built and shown.
		DisplayManager.getDisplay(null).dismissDialogs();

		final ExpandableList list = buildItems(options);
		list.setDefaultCommand(NO_ICON);
		list.addCommand(CANCEL);
		list.setCommandListener(new CommandListener() {
			@Override
			public void commandAction(Command message, Displayable eventSource) {

				// The visualisation is reset for every command, CANCEL included, before the
				// command is examined.
				list.resetVisualisation();

				if (message == CANCEL) {
					return;
				}
				// capture event from the list
				final int i = list.getSelectedIndex();
				// Rows map one to one onto options because buildItems adds one row per option in
				// the same order; an index of -1 (nothing selected) fails the check and leaves the
				// value unchanged.
				if (i >= 0 && i < options.size()) {
					setValue(options.elementAt(i));
				}

			}
		});
		// Only shows the page; the value changes later, from the listener above.
		list.showEffect(null);
	}

	private ExpandableList buildItems(ObjectList<Object> options) {
		// Each row takes its label from labelSource or toString, and its icon and hint from their
		// converters when they are set.
		final ExpandableList list = new ExpandableList(title, 3);
		for (final Object item : options) {
			String label;
			if (labelSource != null) {
				label = labelSource.convert(item);
			} else {
				label = item.toString();
			}
			Image icon = null;
			if (iconSource != null) {
				icon = iconSource.convert(item);
			}
			String hint = null;
			if (hintSource != null) {
				hint = hintSource.convert(item);
			}
			// A row with a hint gets position -1, enabled false and selected true; the
			// two-argument form gives an empty hint, with enabled and selected both false.
			if (hint != null) {
				list.addItemWrapper(new ListItemData(label, icon,hint,-1,false,true));
			} else {
				list.addItemWrapper(new ListItemData(label, icon));
			}
		}
		return list;
	}

	/**
	 * Linear search that returns null when no label matches; setValueByName passes that null on
	 * and so clears the selection.
	 */
	private Object findOption(String name) {
		for (Object item : options) {
			// Matches on converted label, or on toString without labelSource; duplicate labels return
			// the first match.
			String label = labelSource != null ? labelSource.convert(item) : ValueChecks.toStringOrEmpty(item);
			if (ValueChecks.equalsNullSafe(label, name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Failures are logged and not rethrown, so a selection still completes when the preference
	 * write fails.
	 */
	private void saveProperty() {
		if (propertyKey != null) {
			try {
				AppBootstrap.getHandler().getPreferences().setString(propertyKey, getValueString());
			} catch (Exception e) {
				AppLog.logErrorTrace("Set property failed '" + propertyKey + "' " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Updates the caption and icon, then stores the value; only with saveOld true does it persist
	 * and call onChanged with the previous value.
	 */
	private void select(Object item, boolean saveOld) {
		Object previous = value;
		if (item != null) {
			String caption;
			// Caption and icon are derived the same way as the list rows, so the caption matches
			// the row that was chosen.
			if (labelSource != null) {
				caption = labelSource.convert(item);
			} else {
				caption = item.toString();
			}
			Image icon = null;
			if (iconSource != null) {
				icon = iconSource.convert(item);
			}
			root.setCaption(caption);
			// Icon is refreshed for a non-null item; null clears it.
			summary.setImage(icon);
		} else {
			// A null item clears both caption and icon.
			root.setCaption("");
			summary.setImage(null);
		}
		value = item;
		// Persisting comes before onChanged, so the hook runs after the new value has been
		// written.
		if (saveOld) {
			saveProperty();
			onChanged(previous);
		}
	}

	private void buildDisplay() {
		// With images, the caption and the icon item are grouped together; otherwise only the
		// caption is shown and summary never appears on screen.
		if (showImages) {
			display = new EntryGroup(new ItemEntry[] { new ItemEntry(root, 99), new ItemEntry(summary, 1) });
		} else {
			display = root;
		}
	}

	/**
	 * Built on the first call and then cached, which fixes the showImages choice from that point
	 * on.
	 */
	public Item getDisplay() {
		if (display == null) {
			buildDisplay();
		}
		return display;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Text form that saveProperty writes, produced by toStringOrEmpty.
	 */
	public String getValueString() {
		return ValueChecks.toStringOrEmpty(getValue());
	}

	protected CommandItem getRoot() {
		return root;
	}

	protected void onChanged(Object oldValue) {
	}

	/**
	 * The key is stored first, so the setValueByName call below both selects the matching option
	 * and writes the result back. A stored name with no matching option selects null, and that
	 * result is also written under the key and reported to onChanged. Returns this for chaining.
	 */
	public ChoiceField loadFrom(final String propertyName) {
		propertyKey = propertyName;
		try {
			setValueByName(AppBootstrap.getHandler().getPreferences().getProperty(propertyName));
		} catch (Exception e) {
			AppLog.logErrorTrace("Load property failed '" + propertyName + "' " + e.getMessage(), e);
		}
		return this;
	}

	public void setShowImages(final boolean enabled) {
		// Fails once getDisplay has built the view, because the layout cannot change after that.
		if (display != null) {
			throw new RuntimeException("setDisplayImage Can not be changed after shown.");
		}
		showImages = enabled;
	}

	/**
	 * Changes only the caption's highlight; it does not open the selection page.
	 */
	public void setExpanded(final boolean state) {
		root.setHighlight(state);
	}

	public void setValue(Object item) {
		select(item, true);
	}

	/**
	 * Selects by label through findOption.
	 */
	public void setValueByName(String value) {
		setValue(findOption(value));
	}
}
