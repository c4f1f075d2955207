/*
 * Saves form items to one preferences string and restores them from it. serializeItems asks a
 * handler for each item's text, using ChoiceStateHandler for a ChoiceGroup and TextStateHandler
 * for a TextField, and joins the pieces with "@". restoreItems splits a stored string with
 * TextUtils2.split and passes each piece to the handler for the item at the same index. storeState
 * and loadState wrap these calls around the app's preferences under a key and log any exception
 * instead of throwing it. Values are matched by position, so the items array must list the same
 * items in the same order when saving and loading.
 */
package app.ui;

import app.bootstrap.AppBootstrap;
import app.core.AppLog;
import app.core.TextUtils2;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

public class StateUtil {
	private final static String CRYPTO_CHAR = "@";

	public static void restoreItems(Object[] items, String dataString) {

		String[] token_values = TextUtils2.split(dataString, 64, items.length);

		// Pieces beyond items.length are skipped. If there are fewer pieces than items, the
		// trailing items stay untouched.
		for (int i = 0; i < token_values.length; i++) {
			if (i < items.length) handlerFor(items[i]).deserialize(items[i], token_values[i]);
		}
	}

	/**
	 * A new handler is made on each call. Any type other than ChoiceGroup or TextField throws, and a null item
	 * throws NullPointerException.
	 */
	private static ItemStateHandler handlerFor(Object o) {
		if (o instanceof ChoiceGroup) {
			return new ChoiceStateHandler();
		}

		if (o instanceof TextField) {
			return new TextStateHandler();
		}

		throw new RuntimeException("#Could not create IItemStateManager for \"" + o.getClass().getName() + "\"!");

	}

	public static String serializeItems(Object[] items) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < items.length; i++) {
			// A separator is added before every item except the first, so an item that
			// serialized to "" keeps its position on reload.
			if (i > 0) buf.append(CRYPTO_CHAR);
			buf.append(handlerFor(items[i]).serialize(items[i]));
		}
		return buf.toString();
	}

	public static boolean loadState(String propsKey, Object[] items) {
		boolean result = false;
		try {
			String data = AppBootstrap.getHandler().getPreferences().getProperty(
					propsKey);
			// Missing or empty data returns false and leaves the items as they were. The method
			// returns true only when restoreItems ran without throwing.
			if (data != null && data.length() > 0) {
				restoreItems(items, data);
				result = true;
			}

		} catch (Exception exp) {
			AppLog.logErrorTrace("#loadState(" + propsKey + ")", exp);
		}
		return result;
	}

	public static void storeState(String propsKey, Object[] items) {
		try {

			// An unsupported item type throws here and is caught below, so nothing is stored.
			String data = serializeItems(items);

			AppBootstrap.getHandler().getPreferences().setString( propsKey, data);

		} catch (Exception exp) {
			AppLog.logErrorTrace("#storeState(" + propsKey + ")", exp);
		}
	}
	
	interface ItemStateHandler {
		public abstract String serialize(Object item);

		public abstract void deserialize(Object item, String value);
	}

	static class ChoiceStateHandler implements ItemStateHandler {
		@Override
		public String serialize(Object o) {
			ChoiceGroup group = (ChoiceGroup) o;
			// A one-entry group is saved as the flag "true" or "false". A larger group saves the
			// selected entry's label, or "" when nothing is selected.
			if (group.size() == 1) return group.isSelected(0) ? "true" : "false";

			int idx = group.getSelectedIndex();
			return idx >= 0 ?  group.getString(idx) : "";
		}

		@Override
		public void deserialize(Object o, String val) {
			ChoiceGroup group = (ChoiceGroup) o;

			// Any value other than exactly "true" clears the single entry.
			if (group.size() == 1) {
				group.setSelectedIndex(0, val.equals("true") ? true : false);
			}
			else {
				int idx = ListUtil.indexOfString(group, val);
				// Only an index inside 0..size-1 is applied, so a label that
				// ListUtil.indexOfString cannot place leaves the selection unchanged.
				if (idx >= 0 && idx < group.size()) {
					group.setSelectedIndex(idx, true);
				}

			}

		}
	}

	static class TextStateHandler implements ItemStateHandler {
		@Override
		public String serialize(Object o) { return ((TextField) o).getString(); }
		@Override
		public void deserialize(Object o, String val) { ((TextField) o).setText(val); }
	}
}
