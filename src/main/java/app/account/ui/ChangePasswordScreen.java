/*
 * Lets an account holder type a new password and hands it to
 * SettingsService.changeSettingsPassword together with a StateListener for this screen. Both the
 * in-form button and LoginScreen.okCommand call submit; any other command closes the screen
 * without changing anything.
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

import fendelor.authentication.dto.AccountSettings;

class ChangePasswordScreen extends VisualisedForm implements CommandListener {

	/**
	 * In MIDP, command type 4 is OK; 2 is the priority.
	 */
	public Command label = new Command(StringTable.next, 4, 2);
	private AccountSettings settings;
	private TextField passwordField;
	private SettingsService controller;
	
	private ChangePasswordScreen(SettingsService controller2, AccountSettings settings) {
		super(StringTable.changePassword, Visualisation.NONE);
		controller = controller2;
		this.settings = settings;
		addCommand(AppController.cmdSelect);
		setCommandListener(this);	

		{
			passwordField = new TextField(StringTable.newPassword, "", 50, 129);		 
			append(passwordField);
		}		
		
		append(new CommandItem(StringTable.changePassword) {
			@Override
			protected void onPressed() {
				submit();
			}
		});
	}

	/**
	 * Sends the field text exactly as typed, including an empty string, because nothing checks it
	 * here.
	 */
	private void submit() {
		String password = passwordField.getString();		
		controller.changeSettingsPassword(settings, password, new StateListener(this));
	}

	public static void open(SettingsService authenticationController, AccountSettings settings) {
		ChangePasswordScreen screen = new ChangePasswordScreen(authenticationController, settings);									
		screen.showEffect(null);
	}

	@Override
	public void commandAction(Command label, Displayable target) {
		
		// Only LoginScreen.okCommand submits; every other command just closes.
		if (label == LoginScreen.okCommand){
			submit();

		} else {
			
			close();

		}
	}


}
