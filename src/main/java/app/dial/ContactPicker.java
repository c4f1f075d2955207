/*
 * Shows the address book as a paged selection list of at most 1000 contacts per page, and collects
 * the user's picks in a Vector that is handed back through a PayloadTask callback. open resets the
 * shared instance. reload and the search dialog go through requestLoad and startLoad to
 * loadContacts, which fetches the list on the contacts executor. When a search text is set, the
 * first page starts at the first name with that prefix. commandAction moves the checked rows of
 * the current page into selected before every page switch, search or exit, so picks survive
 * paging.
 */
package app.dial;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.IconLoader;
import app.ui.ExpandableList;
import app.ui.ListItemData;
import app.ui3.AppActions;
import app.ui3.AppController;
import app.ui3.PayloadTask;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

import settings.AppSettings;

/**
 * Paged list of address book contacts to pick from.
 */
public class ContactPicker extends ExpandableList implements CommandListener, Runnable {

	private static final Command backCommand = AppController.cmdSelect;
	private static final Command searchCommand = new Command(StringTable.searchAddress, Command.ITEM, 3);
	private static final Command nextCommand = new Command(StringTable.pageForward, 1, 1);
	private static final Command prevCommand = new Command(StringTable.pageBack, 1, 1);

	private static ContactPicker instance = null;
	private PayloadTask callback;
	private Vector contacts;
	private String searchText;
	/**
	 * Picks gathered across all pages; open replaces it with a new empty Vector each time.
	 */
	private Vector selected;
	/**
	 * Half-open range [pageStart, pageEnd) of contact indexes on screen; list row j is contact
	 * pageStart + j.
	 */
	private int pageStart;
	private int pageEnd;
	/**
	 * Index of the first search match; when above zero, showNextPage starts its page there instead
	 * of continuing from pageEnd.
	 */
	private int skipCount;
	/**
	 * startLoad sets this to 2 so that run calls loadContacts.
	 */
	private int pendingAction;

	private ContactPicker() {
		super(StringTable.addresses, 2);
		setTicker(null);
		instance = this;
		addCommand(backCommand);
		addCommand(searchCommand);
		setCommandListener(this);
	}

	private void showNextPage() {
		int end = contacts.size();
		// Nothing lies past the current page, so the list is left as it is and is not shown again.
		if (pageEnd >= end)
			return;

		clearItems();

		// Example: a match at index 250 gives rows 250..999, and a match at 1500 gives rows
		// 1500..2499, so a page never begins before the match.
		if (skipCount > 0) {
			pageStart = skipCount;
			pageEnd = pageStart > 1000 ? pageStart + 1000 : 1000;
			skipCount = 0;
		} else {
			// With 1000 or fewer contacts, pageStart stays where it was (0 after a load), and the
			// single page runs to the end after clamping.
			if (end <= 1000)
				pageEnd = 1000;
			else {
				pageStart = pageEnd;
				pageEnd = pageStart + 1000;
			}
		}
		// end is the size and the loops stop before pageEnd, so the last contact is the last one
		// listed.
		if (pageEnd > end)
			pageEnd = end;

		if (pageStart > 0)
			addCommand(prevCommand);
		else
			removeCommand(prevCommand);

		for (int i = pageStart; i < pageEnd; i++) {
			NmsRecord.AddressEntry record = (NmsRecord.AddressEntry) contacts.elementAt(i);
			addItemWrapper(new ListItemData(record.name, IconLoader.loadIconPlain("dot.png"), record.address));
		}

		if (pageEnd < end)
			addCommand(nextCommand);
		else
			removeCommand(nextCommand);

		AppController.getPlatform().setCurrent(this);
	}

	private void showPrevPage() {
		if (pageStart <= 0)
			return;

		clearItems();

		pageEnd = pageStart;
		// Steps back up to 1000 rows and stops at 0; after a search page of 1500..2499, the
		// earlier pages are 500..1499 and then 0..499.
		pageStart = pageEnd - 1000;
		if (pageStart < 0)
			pageStart = 0;

		if (pageStart > 0)
			addCommand(prevCommand);
		else
			removeCommand(prevCommand);

		for (int i = pageStart; i < pageEnd; i++) {
			NmsRecord.AddressEntry record = (NmsRecord.AddressEntry) contacts.elementAt(i);
			addItemWrapper(new ListItemData(record.name, IconLoader.loadIconPlain("dot.png"), record.address));
		}

		// This compares against the full size, as showNextPage does.
		if (pageEnd < contacts.size())
			addCommand(nextCommand);
		else
			removeCommand(nextCommand);

		AppController.getPlatform().setCurrent(this);
	}

	/**
	 * Returns the shared instance and sets the specified task as callback that is
	 * executed when leaving this screen.
	 */
	public static ContactPicker open(PayloadTask task) {
		if (instance == null)
			instance = new ContactPicker();

		instance.callback = task;
		// The picker itself becomes the callback's payload, so the callback can read getSelected.
		task.setPayload(instance);
		instance.selected = new Vector();
		instance.pageStart = 0;
		instance.skipCount = 0;

		return instance;
	}

	/**
	 * Drops the shared instance.
	 */
	public static void reset() {
		instance = null;
	}

	private void startLoad() {
		pendingAction = 2;

		// Both branches end in loadContacts; without contact-read permission the load goes through
		// run on the default executor, which consumes pendingAction.
		if (AppSettings.instance.canReadContacts())
			loadContacts();
		else
			TaskExecutor.runDefault(this);
	}

	private void requestLoad(boolean forced, int flags) {
		// Only a forced request loads; otherwise the current page is just shown again.
		if (forced) {
			startLoad();
			return;
		}

		AppController.getPlatform().setCurrent(this);
	}

	public Vector getSelected() {
		return selected;
	}

	public void loadContacts() {
		TaskExecutor.runOn(new Task() {
			@Override
			public void onInit() {
				contacts = NmsRecord.getAddressList();
			}

			@Override
			public void onComplete() {
				if (error == null) {
					skipCount = 0;
					pageStart = 0;

					if (contacts != null) {
						// moves page start if search active
						boolean search = (searchText != null && searchText.length() != 0);
						if (search) {
							// Counts the contacts before the first name whose lowercase form
							// starts with the search text; for example, names anna, bob, carl and
							// the text "b" give skipCount 1.
							for (Enumeration e = contacts.elements(); e.hasMoreElements();) {
								String val = ((NmsRecord.AddressEntry) e.nextElement()).name;
								if (val != null && val.toLowerCase().startsWith(searchText))
									break;
								skipCount++;
							}
							// Cleared so that the next plain reload starts at the top again.
							searchText = null;
						}

						// Equal when the list is empty or nothing matched; in that case only an
						// alert is shown.
						if (contacts.size() == skipCount) {
							AppActions.showAlert("Kontaktsuche", "Kein Kontakt gefunden!");
						} else {
							// pageEnd is set back to 0 so the end check in showNextPage passes and
							// the first page is built.
							pageEnd = pageStart;
							showNextPage();
						}
					} else {
						// A missing address list or a load error leaves the picker through the
						// callback.
						instance.setTicker(null);
						callback.execute();
					}
				} else {
					AppLog.logErrorTrace("can't load PIM", error);
					instance.setTicker(null);
					callback.execute();
				}
			}
		}, ExecutorId.contacts);
	}

	public void reload() {
		requestLoad(true, 0);
	}

	@Override
	public void commandAction(Command cmd, Displayable displayable) {
		// Any running contact load is cancelled first, whatever the command.
		NmsRecord.cancelLoad();

		if (NmsRecord.hasAddressList() && contacts != null) {
			// gather selected items of the current page
			int end = contacts.size();
			// j counts list rows and i the matching contact index; the i < end check skips rows
			// past the list, and contains keeps a contact from being added twice when its page is
			// shown again.
			for (int i = pageStart, j = 0; i < pageEnd; i++, j++) {
				if (isSelected(j) && i < end) {
					Object obj = contacts.elementAt(i);
					if (!selected.contains(obj))
						selected.addElement(obj);
				}
			}
		}

		if (cmd == searchCommand)
			AppController.getPlatform().setCurrent(new SearchDialog());
		else if (cmd == nextCommand)
			showNextPage();
		else if (cmd == prevCommand)
			showPrevPage();
		else
			callback.execute();
	}

	@Override
	public void run() {
		int action = pendingAction;
		// Cleared before use, so a second run does nothing unless startLoad sets it again.
		pendingAction = 0;

		if (action == 2)
			loadContacts();
	}

	class SearchDialog extends Form implements CommandListener {
		private TextField searchField;

		public SearchDialog() {
			super(StringTable.search);

			setTicker(null);
			addCommand(backCommand);
			setCommandListener(this);

			searchField = new TextField(StringTable.addressSearch, "", 32, 1);
			append(searchField);
		}

		@Override
		public void commandAction(Command cmd, Displayable displayable) {
			// The trimmed lowercase text is compared with lowercased names; an empty text shows
			// the whole list from the top.
			instance.searchText = searchField.getString().trim().toLowerCase();
			instance.requestLoad(true, 0);

		}
	}
}
