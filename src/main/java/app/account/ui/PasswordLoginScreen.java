package app.account.ui;

import app.account.SettingsService;
import app.login.LoginScreen;
import app.ui.CommandItem;
import app.ui.StateListener;
import app.ui.Visualisation;
import app.ui3.AppController;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemEventListener;
import javax.microedition.lcdui.ItemLabel;
import javax.microedition.lcdui.LabeledItem;
import javax.microedition.lcdui.TextFieldItem;

import shared.onyx.lang.StringTable;
import shared.onyx.web.UserCredentials;

import fendelor.authentication.dto.AccountSettings;

/**
 * Sign-up screen: takes an email only and saves it with an empty password.
 */
class PasswordLoginScreen extends LabeledItem implements ItemEventListener {

	public ItemLabel label = new ItemLabel(StringTable.next, 4, 2);
	private AccountSettings settings;
	private TextFieldItem passwordField;
	private SettingsService controller;

	private PasswordLoginScreen(SettingsService controller2, AccountSettings settings2) {
		super(StringTable.myAccount, Visualisation.NONE);
		controller = controller2;
		this.settings = settings2;
		setWidget(AppController.cmdSelect);
		setCommandListener(this);	

		{
			// Despite its name, this field holds the email and comes from the shared email field
			// factory.
			passwordField = EmailFieldFactory.buildEmailField(this, settings2, false);
		}

		addItem(new CommandItem(StringTable.createAccount) {
			@Override
			protected void onPressed() {
				submit();
			}
		});
	}

	/**
	 * Replaces the credentials with the typed email and an empty password before saving.
	 */
	private void submit() {
		String email2 = passwordField.getText();

		settings.setCredentials(new UserCredentials(email2, ""));
		controller.saveSettings(settings, new StateListener(this));			
	}

	public static void open(SettingsService authenticationController, AccountSettings settings) {
		PasswordLoginScreen screen = new PasswordLoginScreen(authenticationController, settings);									
		screen.showScreen(null);
	}

	/**
	 * The ok command submits; every other command closes the screen.
	 */
	@Override
	public void onItemEvent(ItemLabel label, Displayable target) {
		if (label == LoginScreen.okCommand){
			submit();
		} else {
			closeScreen();
		}
	}


}
