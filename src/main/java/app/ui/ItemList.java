/*
 * Choice group that shows each added object by its Named name, or by toString, and maps each
 * appended row index back to the object. With this map, getSelectedItem returns the object rather
 * than its text, and selectItem finds the row for an object.
 */
package app.ui;

import app.core.IndexedList;
import app.core.Named;
import app.core.ValueChecks;
import javax.microedition.lcdui.ChoiceGroup;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class ItemList extends ChoiceGroup {

	/**
	 * Keys are the row indexes returned by append; nothing in this class removes entries.
	 */
	private Hashtable<Integer, Object> items = new Hashtable<>();

	public ItemList(String label) {
		super(label, 4);
	}

	public ItemList(String label, Object[] items) {
		super(label, 4);
		for (Object i : items) {
			addItem(i);
		}
	}

	public ItemList(String label, IndexedList<Object> items) {
		super(label, 4);
		Iterator<Object> iterator = items.iterator();
		while (iterator.hasNext()) {
			addItem(iterator.next());
		}
	}

	/**
	 * A null object becomes an empty row text.
	 */
	private String nameOf(Object object) {
		if (object == null)
			return "";
		if (object instanceof Named) {
			return ((Named) object).getName();
		}
		return object.toString();
	}

	public void addItem(Object item) {
		int index = append(nameOf(item), null);
		items.put(index, item);
	}

	public <T> void addAll(Collection<T> items) {
		for (T t : items) {
			addItem(t);
		}
	}

	public <T> void addArray(T[] items) {
		for (T t : items) {
			addItem(t);
		}
	}

	public Object getSelectedItem() {
		// An index with no entry, such as -1 when nothing is selected, yields null.
		Integer index = getSelectedIndex();
		return items.get(index);
	}

	public void selectItem(Object item) {
		if (item == null)
			return;

		// Stops at the first match; Hashtable key order is unspecified, so when the same object
		// appears twice, which row gets selected is not fixed.
		Enumeration<Integer> enumerator = items.keys();
		while (enumerator.hasMoreElements()) {
			Integer key = enumerator.nextElement();
			if (ValueChecks.equalsNullSafe(items.get(key), item)) {
				setSelectedIndex(key, true);
				break;
			}
		}
	}
}
