/*
 * Values are grouped by their menu entry's style and ordered by its priority; the store field
 * tells which storage owns the value's record.
 */
package app.prefs;

import app.core.Comparison;
import app.core.Converter;
import app.core.MenuEntry;
import app.core.RecordEntry;
import app.core.TextStyle;

/** A property value, optionally bound to a menu entry and to the storage that holds it. */
public class PropertyValue extends RecordEntry {

	/**
	 * Set by RecordStoreStorage when it writes or loads the record; save overwrites in place only
	 * when it matches that storage.
	 */
	public PropertyStorage store;
	
	public MenuEntry node;
	
	public static final Converter<PropertyValue, TextStyle> ROOT_EXTRACTOR = new Converter<PropertyValue, TextStyle>() {
		@Override
		public TextStyle  convert(PropertyValue input) {
			return input.getNode().type;
		}
	};
	
	public static final Comparison ORDER_COMPARATOR = new Comparison() {
		@Override
		public int compare(Object o1, Object o2) {
			return Integer.compare(((PropertyValue) o1).getOrder(), ((PropertyValue) o2).getOrder());
		}
	};

	public PropertyValue(String key, int id) {
		super(key, id);
		this.node = null;
	}
	
	public PropertyValue(MenuEntry parent) {
		super(null, -1);
		this.node = parent;
	}

	
	
	public PropertyValue(String key, MenuEntry parent) {
		super(key, -1);
		this.node = parent;
	}
	
	private int getOrder() {
		// Values with no menu entry get order 0, so they sort with priority-0 entries.
		if (node == null) return 0;
	
		return node.priority;
	}
	
	
	public String getName() {
		return this.value;
	}

	
	public MenuEntry getNode() {
		return this.node;
	}

}
