package app.ui3;

import app.ui.ExpandableList;
import app.ui.ListItemData;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Command;

/**
 * ModalDialog — a list dialog whose entries each carry an object that can
 * be looked up by the entry's id.
 */
class ModalDialog extends ExpandableList {
	public ModalDialog(String title, int anim) {
		super(title, anim);
	}

	/**
	 * Object stored for each added entry, keyed by the entry's id.
	 */
	private Hashtable results = new Hashtable();

	/**
	 * Adds an entry and stores {@code item} under the entry's id.
	 * With a localizer, the entry texts are taken from it.
	 * @param title the entry title
	 * @param s the entry image
	 * @param item the object stored for the entry
	 * @param userData unused flag
	 * @param lang the localizer (can be null)
	 * @param icons the commands of the entry (can be null)
	 */
	private void showDialogNow(String title, Image s, Object item, boolean userData, Localizer lang,
			Command[] icons) {
		ListItemData dataItem;
		if (lang != null) {
			dataItem = new ListItemData(lang.normalize(title), s, lang.localize(title), -1, true);
		} else {
			dataItem = new ListItemData(title, s, "", -1, true);
		}
		if (icons != null) {
			dataItem.enabled = true;
			dataItem.icons = icons;
		}
		// Add the entry, then store the object under its id.
		int id = addItemWrapper(dataItem);

		// Boxed keys compare by value, so getResult finds the entry with a new Integer.
		results.put(new Integer(id), item);
	}

	/**
	 * Returns a debugging string representation: the base class format
	 * wrapped in "FileDialog(...)".
	 */
	@Override
	public String toString() {
		return "FileDialog(" + super.toString() + ")";
	}

	/**
	 * Posts the entry addition to the UI thread; safe to call from
	 * any thread.
	 */
	public void showDialog(String title, Image s, Object user, boolean d, Localizer lang, Command[] res) {
		// The entry and its object exist only after the UI thread runs this, so getResult may
		// return null just after the call.
		AppController.runOnUi(new Runnable() {
			@Override
			public void run() {
				showDialogNow(title, s, user, d, lang, res);
			}
		});
	}

	/**
	 * Returns null for an id that was never added or not yet posted.
	 */
	public Object getResult(int idx) {
		return results.get(new Integer(idx));
	}
}
