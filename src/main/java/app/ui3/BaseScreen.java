package app.ui3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

/**
 * Text input screen: a form with one text field under the given label, the OK command and the
 * back command. The screen listens to its own commands, so subclasses handle them in
 * commandAction, where the source is this screen and getLabel() reads the entered text.
 */
public abstract class BaseScreen extends Form implements CommandListener {

	/**
	 * Confirms the entered text; the back command is AppController.cmdSelect.
	 */
	public static final Command OK_COMMAND = new Command(StringTable.ok, 4, 1);

	private final TextField field;

	/**
	 * Input of up to 255 characters of any kind, enough for a file or folder name.
	 */
	public BaseScreen(String title, String label, String text) {
		this(title, label, text, 255, 0);
	}

	public BaseScreen(String title, String label, String text, int maxSize, int constraints) {
		super(title);
		field = new TextField(label, text, maxSize, constraints);
		append(field);
		addCommand(OK_COMMAND);
		addCommand(AppController.cmdSelect);
		setCommandListener(this);
	}

	/**
	 * Returns the text entered so far.
	 */
	public String getLabel() {
		return field.getString();
	}
}
