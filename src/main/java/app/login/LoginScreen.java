/*
 * Shows a form with username and password fields, prefilled from the stored login data. The OK
 * command saves the entered values and passes them to onLoginResult, and any other command passes
 * null. show2 records the current displayable before showing this form. The base onLoginResult
 * runs throw null, which raises NullPointerException, so every result path ends there unless a
 * subclass overrides it.
 */
package app.login;

import app.core.AppLog;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

import app.ui3.AppController;

public class LoginScreen extends Form implements CommandListener
{
	public static Command okCommand = new Command(StringTable.save, 4, 2);
	private Displayable previousDisplay;

	private TextField userField;
	private TextField passField;

	public LoginScreen()
	{
		super("Anmeldung");
		LoginData ld = LoginData.load();
		// With nothing stored, both fields start empty.
		if (ld == null) ld = new LoginData("", "");

		addCommand(AppController.cmdSelect);
		addCommand(okCommand);
		setCommandListener(this);

		this.userField = new TextField("Benutzername", ld.getUsername(), 50, 1);
		append(this.userField);

		this.passField = new TextField("Passwort", ld.getPassword(), 50, 129);
		append(this.passField);
	}

	protected void onLoginResult(LoginData login)
	{
		// Über diese Methode wird die Auswahl mitgeteilt
		throw null;
	}

	public void show2()
	{
		this.previousDisplay = AppController.getPlatform().getCurrent();
		AppController.getPlatform().setCurrent(this);
	}

	@Override
	public void commandAction(Command c, Displayable s)
	{
		if (c == okCommand) {
			LoginData ld;
			try {
				ld = new LoginData(this.userField.getString(), this.passField.getString());
				LoginData.save(ld);
			} catch (Exception ioe) {
				AppLog.logError("#Storing LoginData failed!", ioe);
				onLoginResult(null);
				return;
			}
			onLoginResult(ld);
		} else {
			onLoginResult(null);
		}
	}
}
