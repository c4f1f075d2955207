/*
 * Collects an email for a new account and passes the settings to SettingsService.createAccount
 * with a StateListener for this screen. Both the in-form button and LoginScreen.okCommand submit;
 * any other command closes the screen.
 */
package app.account.ui;

import app.account.SettingsService;
import app.login.LoginScreen;
import app.ui.CommandItem;
import app.ui.StateListener;
import app.ui.Visualisation;
import app.ui3.AppController;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.VisualisedForm;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;
import shared.onyx.web.UserCredentials;

import fendelor.authentication.dto.AccountSettings;

class SignUpScreen extends VisualisedForm implements CommandListener {

	public Command label = new Command(StringTable.next, 4, 2);
	private AccountSettings settings;
	private TextField emailField;
	private SettingsService controller;

	private SignUpScreen(SettingsService controller2, AccountSettings settings2) {
		super(StringTable.myAccount, Visualisation.NONE);
		controller = controller2;
		this.settings = settings2;
		addCommand(AppController.cmdSelect);
		setCommandListener(this);	

		{
			// The email field comes from the shared email field factory.
			emailField = EmailFieldFactory.buildEmailField(this, settings2, false);
		}

		append(new CommandItem(StringTable.createAccount) {
			@Override
			protected void onPressed() {
				submit();
			}
		});
	}

	/**
	 * Replaces the credentials with the typed email and an empty password. This changes the
	 * settings object the caller passed in before the request is sent.
	 */
	private void submit() {
		String email2 = emailField.getString();

		settings.setCredentials(new UserCredentials(email2, ""));
		controller.createAccount(settings, new StateListener(this));			
	}

	public static void open(SettingsService authenticationController, AccountSettings settings) {
		SignUpScreen screen = new SignUpScreen(authenticationController, settings);									
		screen.showEffect(null);
	}

	@Override
	public void commandAction(Command label, Displayable target) {
		// Only LoginScreen.okCommand creates the account; every other command closes the screen.
		if (label == LoginScreen.okCommand){
			submit();
		} else {
			close();
		}
	}


}
