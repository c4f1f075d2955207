/*
 * SAX handler that turns a server XML response into a list of dialog forms plus one shared
 * properties table, then shows those forms in order. Parsing runs inside the constructor.
 * startElement and endElement track the open dialog, select and action list, attach items as their
 * tags open or close, and store each property element in the table. runDialog shows the form at
 * dialogIndex; on OK it advances and recurses until the last form, then reports OK to the caller.
 * Cancel and back are passed on at once. dialogIndex persists, so a later call resumes where the
 * sequence stopped.
 */
package license.dialog;

import app.core.ConfigTable;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DialogParser extends DefaultHandler {

	/**
	 * Index of the dialog currently shown; it only ever increases.
	 */
	private int dialogIndex = 0;
	private Vector dialogs = new Vector();
	/**
	 * Filled by property elements during parsing and later passed to each form, which writes
	 * entered values into it.
	 */
	public ConfigTable properties = new ConfigTable();
	private DialogForm currentDialog = null;
	private DialogForm.ChoiceItem currentSelect = null;
	private Vector currentActions = null;
	
	public DialogParser(InputStream stream) {
		parse2(stream);
	}

	private void parse2(InputStream in) {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();

		// external entities in the server response are not resolved
		try {
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features
		}

		try {
			SAXParser parser = parserFactory.newSAXParser();
			parser.parse(in, this);
		} catch (Throwable e) {
			// Parse errors leave through rethrow, so the constructor throws them unchecked even
			// though they are not declared.
			throw rethrow(e);
		}
	}

	public void characters(char[] ch, int start, int length) {
	}

	public void hideCurrentDialog() {
		if (currentDialog != null)
			currentDialog.hide();
	}

	protected DialogForm createDialog(Attributes attributes) {
		String type = attributes.getValue("type");
		if (type != null && type.equals("WaitForLicense"))
			return new WaitForLicenseDialog(attributes.getValue("id"), attributes.getValue("title"), attributes.getValue("timeout"));
		else
			return new DialogForm(attributes.getValue("id"), attributes.getValue("title"));
	}

	public void endElement(String uri, String localName, String qName) {
		// Prefers qName because a parser that is not namespace aware, which is the factory
		// default, may report an empty localName.
		localName = qName != null && qName.length() != 0 ? qName : localName;

		if (localName.equals("dialog")) {
			// Reads the properties parsed so far, so an error property must come before this
			// dialog's closing tag to take effect.
			if (getProperties().getBoolean("error")) {
				currentDialog.showError();
			}
			dialogs.addElement(currentDialog);
			currentDialog = null;
		} else if (localName.equals("select")) {
			// A select's entries arrive as option elements, so the group is attached to the form
			// only once it is complete.
			currentDialog.append(currentSelect);
			currentSelect = null;
		} else if (localName.equals("preactions")) {
			// Action lists outside a dialog are dropped.
			if (currentDialog != null)
				currentDialog.preActions = currentActions;
			currentActions = null;
		} else if (localName.equals("postactions")) {
			if (currentDialog != null)
				currentDialog.postActions = currentActions;
			currentActions = null;
		}
	}

	public int getDialogCount() {
		return dialogs.size();
	}

	public ConfigTable getProperties() {
		return properties;
	}

	public String getTransactionId() {
		return (String) properties.get("transactionid");
	}

	/**
	 * Returns false until the last dialog is reached, and from then on the "last" property
	 * decides. After the final OK, dialogIndex equals the count, so the property decides then too.
	 */
	public boolean isLastDialog() {
		if (dialogIndex < dialogs.size() - 1)
			return false;

		return properties.getString("last").equals("true");
	}

	public void passResult(ConfigTable result) {
		if (currentDialog != null)
			currentDialog.onResult(result);
	}

	/**
	 * With no dialogs the caller gets OK immediately with config. Each form gets its predecessor
	 * as parentDialog so inherited text chains back. For example, with three dialogs, OK on index
	 * 0 shows index 1; OK on index 2 sets the index to 3 and reports OK with config, which by then
	 * holds all entered values.
	 */
	public void runDialog(final ResultListener listener, final ConfigTable config) {
		if (dialogs.size() == 0) {
			listener.onResult(ResultListener.RESULT_OK, config);
			return;
		}

		DialogForm parentDialog = null;
		if (dialogIndex > 0)
			parentDialog = (DialogForm) dialogs.elementAt(dialogIndex - 1);

		DialogForm dialog = (DialogForm) dialogs.elementAt(dialogIndex);
		dialog.parentDialog = parentDialog; 
		
		currentDialog = dialog;
		// Cancel and back pass this callback's properties argument instead of config; DialogForm
		// passes null on cancel.
		currentDialog.show3(new ResultListener() {
			public void onResult(int result, ConfigTable properties) {
				switch (result) {
				case RESULT_OK:
					dialogIndex++;
					if (dialogIndex < dialogs.size())
						runDialog(listener, config);
					else
						listener.onResult(RESULT_OK, config);
					break;
				case RESULT_CANCEL:
					listener.onResult(RESULT_CANCEL, properties);
					break;
				case RESULT_BACK:
					listener.onResult(RESULT_BACK, properties);
					break;
				}
			}
		}, config);

	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		localName = qName != null && qName.length() != 0 ? qName : localName;

		if (localName.equals("dialog"))
			currentDialog = createDialog(attributes);
		else if (localName.equals("select")) {
			String type = attributes.getValue("type");
			// MIDP Choice types: 1 is EXCLUSIVE (the default), 4 is POPUP and 2 is MULTIPLE.
			int flags = 1;
			if (type != null) {
				if (type.equals("popup"))
					flags = 4;
				if (type.equals("multiple"))
					flags = 2;
			}
			currentSelect = new DialogForm.ChoiceItem(attributes.getValue("id"), attributes.getValue("title"), flags, attributes
					.getValue("shorttitle"));
		} else if (localName.equals("option")) {
			String notallowed = attributes.getValue("notallowed");
			// notallowed="true" marks the option hidden, which leaves it out of the submitted
			// value although it is still listed.
			currentSelect.addOption(new DialogForm.ChoiceOption(attributes.getValue("id"), attributes.getValue("text"),
					notallowed != null && notallowed.equals("true") ? true : false));
		} else if (localName.equals("input")) {
			currentDialog.append(new DialogForm.TextInputItem(attributes.getValue("id"), attributes.getValue("title"), attributes
					.getValue("text"), attributes.getValue("expectedvalue"), attributes.getValue("shorttitle")));
		} else if (localName.equals("text")) {
			if (currentDialog != null)
				currentDialog.appendText(attributes.getValue("text"));
		} else if (localName.equals("preactions"))
			currentActions = new Vector();
		else if (localName.equals("postactions"))
			currentActions = new Vector();
		else if (localName.equals("action")) {
			// Action elements count only inside preactions or postactions, and only the types
			// settext and sendsms produce actions.
			if (currentActions != null) {
				DialogAction a = null;
				String type = attributes.getValue("type");
				if (type.equals("settext"))
					a = new SetTextAction(attributes.getValue("title"), attributes.getValue("target"), attributes
							.getValue("value"));
				else if (type.equals("sendsms"))
					a = new SendSmsAction(attributes.getValue("title"), attributes.getValue("message"), attributes
							.getValue("phonenr"));
				if (a != null)
					currentActions.addElement(a);
			}
		} else if (localName.equals("property")) {
			// Properties belong to the whole response, not to the dialog being parsed.
			properties.put(attributes.getValue("name"), attributes.getValue("value"));
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
