/*
 * Builds an MIDP form for one server-described license dialog and turns its inputs into
 * properties. show3 stores the listener and the shared properties table, adds text inherited from
 * parent dialogs, runs the pre-actions and then shows the form. It also remembers the previous
 * screen so hide can restore it. OK writes each named item's value into that same table as
 * "formName.itemName", runs the post-actions, hides the form and reports OK. Any other command
 * hides the form and reports cancel with null. The nested item classes supply the named values:
 * validated text fields, and choice groups whose selected option ids are joined.
 */
package license.dialog;

import app.core.AppLog;
import app.core.ConfigTable;
import app.core.TextUtils2;
import app.io.ServerUrls;
import app.license.LicenseMessages;
import app.ui.ShortcutItem;
import app.ui3.AppController;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

public class DialogForm extends Form implements CommandListener {

	/**
	 * Command types 4 and 3 are the MIDP OK and CANCEL types.
	 */
	private Command okCommand = new Command(StringTable.ok, 4, 1);
	private Command cancelCommand = new Command(StringTable.cancel, 3, 2);
	/**
	 * Holds only text added through appendText; show3 hands it to LicenseMessages when it is not
	 * empty.
	 */
	private StringBuffer textBuffer = new StringBuffer();
	public String name;
	private ResultListener listener;
	public Vector preActions;
	public Vector postActions;
	private boolean titleLoaded;
	protected ConfigTable properties;
	/**
	 * The screen that was current before show3, which hide restores; it stays null until the form
	 * is shown, so hide before show does nothing.
	 */
	private Displayable slot;
	public DialogForm parentDialog;

	public DialogForm(String name, String title) {
		super(title);
		setTicker(null);
		this.name = name;
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Each action gets this form and the current properties just before it runs. A failing
	 * action's RuntimeException propagates and stops the rest of the list.
	 */
	private void runActions(Vector actions) {
		if (actions == null)
			return;

		for (int i = 0, n = actions.size(); i < n; i++) {
			DialogAction a = (DialogAction) actions.elementAt(i);
			a.dialog = this;
			a.properties = properties;
			a.run();
		}
	}

	public void appendText(String text) {
		append(text);
		textBuffer.append(text);
	}

	/**
	 * Linear search over the form's items. Only Items that implement NamedItem qualify, so
	 * ChoiceOption objects, which are never form items, are never found. Returns null when nothing
	 * matches.
	 */
	public NamedItem findItem(String id) {
		for (int i = 0, n = size(); i < n; i++) {
			Item item = get(i);
			if (item instanceof NamedItem) {
				NamedItem namedItem = (NamedItem) item;
				if (namedItem.getName().equals(id))
					return namedItem;
			}
		}

		return null;
	}

	/**
	 * Recurses up the parentDialog chain. The root returns "", and subclasses may add text at each
	 * level.
	 */
	public String getInitialText() {
		if (parentDialog!=null)
			return parentDialog.getInitialText();
		else
			return "";
	}

	public void onResult(ConfigTable properties) {	
	}
	
	public void showError() {
		StringItem w = new ShortcutItem(StringTable.moreInfo).setCommand(ServerUrls.getInstance().buildUrl(ServerUrls.licenseSystemWiki));
		w.setLayout(-32768);
		append(w);
	}

	protected void notifyListener(int res, ConfigTable properties) {
		if (listener != null)
			listener.onResult(res, properties);
	}

	/**
	 * Must run before OK is pressed, because commandAction writes into the properties set here.
	 * Pre-actions run before the form becomes current.
	 */
	public void show3(ResultListener listener, ConfigTable properties) {
		this.listener = listener;
		this.properties = properties;

		if (!titleLoaded) {
			String initialText = getInitialText();
			if (initialText != null && initialText.length() > 0)
				append(initialText);
		}

		if (textBuffer.length() > 0)
			LicenseMessages.storeMessage(textBuffer.toString());

		runActions(preActions);

		slot = AppController.getInstance().currentScreen;
		AppController.getInstance().platform.setCurrent(this);
	}

	public void hide() {
		if (slot != null)
			AppController.getInstance().platform.setCurrent(slot);
	}

	/**
	 * cmd is compared by identity, so every command other than okCommand, not only cancelCommand,
	 * takes the cancel branch.
	 */
	public void commandAction(Command cmd, Displayable displayable) {
		if (cmd == okCommand) {
			// Writes into the caller's table, not a copy, so entered values reach DialogParser and
			// LicenseFlow. For example, form "reg" with input "email" stores the key "reg.email".
			ConfigTable data = properties;
			if (data == null) data = new ConfigTable();
			// A validation exception from getValue lands in the outer catch, and the form stays
			// shown. Values put before the failing item remain in the table.
			try {
				for (int i = 0, n = size(); i < n; i++) {
					Item item2 = get(i);
					if (item2 instanceof NamedItem) {
						NamedItem namedItem = (NamedItem) item2;
						data.put(name + "." + namedItem.getName(), namedItem.getValue());
					}
				}
				// Failures from post-actions or the listener are logged separately. If a
				// post-action throws, hide and the notification are skipped.
				try {
					runActions(postActions);
					hide();
					notifyListener(ResultListener.RESULT_OK, data);
				} catch (Exception e) {
					AppLog.logError(StringTable.err0164LicenseFetch, e);
				}
			} catch (Exception e) {
				AppLog.logError(StringTable.err0167InvalidInput, e);
			}
		}

		else {
			hide();
			notifyListener(ResultListener.RESULT_CANCEL, null);
		}
	}

	interface NamedItem {
		public String getName();

		public String getValue() throws Exception;
	};

	static class TextInputItem extends TextField implements NamedItem {
		public String name;
		private String title;
		private String shortTitle;
		public String expectedValue;

		public TextInputItem(String id, String title, String text, String expectedValue, String shortTitle) {
			// Input is limited to 256 characters.
			super(title, text, 256, 1);
			this.name = id;
			this.title = title;
			this.shortTitle = shortTitle;
			this.expectedValue = expectedValue;
		}

		public String getName() {
			return name;
		}

		/**
		 * A null or empty expectedValue accepts anything, "*" requires non-empty input, and any
		 * other value must match exactly. For example, expected "1234" with input "123" throws.
		 */
		public String getValue() throws Exception {
			String v = getString();

			if (expectedValue != null && expectedValue.length() > 0) {
				if (expectedValue.equals("*")) {
					if (v.length() == 0)
						throw new Exception("Bitte gib für \"" + shortTitle
								+ "\" einen Wert ein!");
				} else if (!expectedValue.equals(v))
					throw new Exception("Der eingegebene Wert \"" + v + "\" für \"" + shortTitle + "\" stimmt nicht mit dem erwarteten Wert \"" + expectedValue + "\" überein!");
			}

			return v;
		}
	}

	/**
	 * Holds the data for one entry of a ChoiceItem and is never added to the form itself.
	 * choiceIndex is its position in the group.
	 */
	static class ChoiceOption implements NamedItem {
		public String label;
		public String optionId;
		int choiceIndex;
		public boolean hidden;

		public ChoiceOption(String id, String label, boolean hidden) {
			this.optionId = id;
			this.label = label;
			this.hidden = hidden;
		}

		public String getName() {
			return optionId;
		}

		public String getValue() {
			return null;
		}
	}

	static class ChoiceItem extends ChoiceGroup implements NamedItem {
		public String name;
		private Vector options = new Vector();
		private String title;
		private String shortTitle;

		public ChoiceItem(String id, String title, int flags, String shortTitle) {
			super(title, flags);
			this.name = id;
			this.title = title;
			this.shortTitle = shortTitle;
		}

		/**
		 * Hidden options are still appended to the group. The returned index is what getValue
		 * later checks with isSelected.
		 */
		public int addOption(ChoiceOption option) {
			option.choiceIndex = append(option.label, null);
			options.addElement(option);
			return option.choiceIndex;
		}

		public String getName() {
			return name;
		}

		/**
		 * Joins the ids of selected, non-hidden options with "@" in insertion order. For example,
		 * with options a, b and c, selecting a and c gives "a@c". The result is null when no
		 * option qualifies.
		 */
		public String getValue() {
			String v = null;
			for (int i = 0, n = options.size(); i < n; i++) {
				ChoiceOption o = (ChoiceOption) options.elementAt(i);
				if (o.hidden)
					continue;
				if (isSelected(o.choiceIndex)) {
					if (v == null)
						v = o.optionId;
					else
						v += "@" + o.optionId;
				}
			}

			if (v == null)
				TextUtils2.fillTemplate(StringTable.err0168SelectValue,new String[] { shortTitle });
			return v;
		}
	}
}
