/*
 * Shows the account form in one of two layouts and saves edits through SettingsService. Without
 * authentication it offers the email field, a next step that asks for the password on another
 * screen, and account creation. Once authenticated it offers password change, logout, track sync,
 * and an advanced group with detailed logging and an immediate sync. Every save goes through
 * saveSettings, which calls a success callback only when the task reports no error. buildForm
 * clears and refills the whole form, so login, logout and refresh all switch layouts by calling it
 * again.
 */
package app.account.ui;

import app.account.SettingsService;
import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.core.ValueConsumer;
import app.core2.IconLoader;
import app.license.LicenseManager;
import app.license2.LicenseListScreen;
import app.maps.DownloadException;
import services.Services;
import app.ui.CheckItem;
import app.ui.CommandItem;
import app.ui.EntryGroup;
import app.ui.ExpandableGroup;
import app.ui.ItemEntry;
import app.ui.Popup;
import app.ui.ShortcutItem;
import app.ui.Visualisation;
import app.ui3.AppController;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.VisualisedForm;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Spacer;

import shared.onyx.lang.StringTable;
import shared.onyx.web.UserCredentials;

import fendelor.authentication.dto.AccountSettings;

public class AccountSettingsScreen extends VisualisedForm implements CommandListener{

	public final Command label = new Command(StringTable.save, 4, 2);	
	
	private final Popup addCommand = new Popup("+", 8, 99);

	private ExpandableGroup actionGroup;

	/**
	 * After a login save succeeds, redraws the form in the authenticated layout and then shows the
	 * licenses collected for the account.
	 */
	private ValueConsumer<AccountSettings> refreshAction = new ValueConsumer<AccountSettings>() {

		@Override
		public void apply(AccountSettings settings) {

			buildForm(settings, true);
			
			LicenseListScreen.showCollectedLicenses(Services.getInstance().createAccount(), LicenseManager.getInstance(), true);
			
			
		}
		
	};

	/**
	 * Runs after the sync-now save succeeds and only raises the app-wide sync request event.
	 */
	private ValueConsumer<AccountSettings> exitAction = new ValueConsumer<AccountSettings>() {

		@Override
		public void apply(AccountSettings value) {

			fendelor.apps.common.AppContext.fireEvent(fendelor.apps.common.AppEventListener.requestSync, null);
		}
	};

	private CommandItem saveCommand;

	private TextField emailField;

	private CheckItem extendedLoggingBox;

	private CheckItem syncTracksBox;

	private SettingsService controller;

	private AccountSettings settings;
	
	
	private AccountSettingsScreen(SettingsService controller2, AccountSettings settings2, boolean authenicated) {
		super(StringTable.myAccount, Visualisation.NONE);
		controller = controller2;
		// The field falls back to an empty AccountSettings so collectSettings always has an object
		// to write into, while buildForm receives the argument exactly as passed.
		settings = (settings2 != null) ? settings2 : new AccountSettings();
		addCommand(AppController.cmdSelect);
		setCommandListener(this);

		buildForm(settings2, authenicated);
		
	}

	private void buildForm(final AccountSettings settings2, boolean authenicated){
		
		// Clearing first lets this method run again on the same screen; without it each rebuild
		// would append a second copy of every item.
		deleteAll();
		
		addImageItem(IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_BLUE_PLAIN, "user.svg"));
		
		// Email
		emailField = EmailFieldFactory.buildEmailField(this, settings2, authenicated);				

		// Login / Logout		
		if (authenicated) {
			emailField.setHighlight(false);
			append(EntryGroup.pairOf(
					new ItemEntry(createSendCommand(settings2), 99), 
					new ItemEntry(createResetCommand(settings2), 1)
					));

		} else {
			append(new CommandItem(StringTable.nextAction) {				
				protected void onPressed() {				
					checkAndLogin(controller, settings2);
				}
			});
			append(new ShortcutItem(StringTable.createAccount) {
				@Override
				protected void onPressed() {
					SignUpScreen.open(controller, withPassword(settings2));				
				}					
			});			
		}
		
		// The settings items are created only in this layout, so syncTracksBox, extendedLoggingBox
		// and saveCommand stay null until the form has been built authenticated, and isChecked
		// then treats the boxes as unchecked.
		if (authenicated) {			
			
			append(new Spacer(StringTable.settings));
			
			// Synchronize tracks 
			syncTracksBox = createCheckBox(StringTable.syncTracks, settings2.getSynchronzeTracks());
			append(syncTracksBox);				

			saveCommand = new CommandItem(StringTable.syncNow) {						
				protected void onPressed() {
					AccountSettings svalues = collectSettings();				
					saveSettings(svalues, true, exitAction);	
				}
			};

			// Extended logging
			extendedLoggingBox = createCheckBox(StringTable.detailedLogging, settings2.getExtendedLogging());
			
			actionGroup = new ExpandableGroup(StringTable.advanced, new Item[]{extendedLoggingBox, saveCommand});
			actionGroup.attachTo(this);		
			
		}
		
	}

	private static boolean isChecked(CheckItem item) {
		return (item != null) && item.isChecked(); 
	}

	/**
	 * Treats the user as authenticated only when canLogin and isVerified are both true; for
	 * example, canLogin true with isVerified false gives the login layout. Any exception,
	 * including one from loadSettings, is logged and no screen is shown.
	 */
	public static void open(SettingsService controller2) {
						
			
			try {
				
				// Load account settings
				AccountSettings settings2 = controller2.loadSettings();				
				boolean authenticated = settings2.canLogin() && settings2.isVerified();
				
				AccountSettingsScreen screen = new AccountSettingsScreen(controller2, settings2, authenticated);									
				screen.showEffect(null);

			} catch (Exception e) {				
				AppLog.logException(e);
			}
									

	}

	/**
	 * Logs out by replacing the credentials with an empty UserCredentials and switching the form
	 * to the login layout at once. It then saves without navigation and without a success
	 * callback.
	 */
	private void resetCredentials(AccountSettings settings2) {
		settings2.setCredentials(new UserCredentials());

		buildForm(settings2, false);
		
		saveSettings(settings2, false, null);		
	}
	
	/**
	 * onInit does the verify-and-save work. onComplete reads the error left by the task and logs
	 * its extracted message on failure; otherwise it calls successAction, if one was given.
	 */
	private void saveSettings(final AccountSettings settings2, final boolean navigate, final ValueConsumer<AccountSettings> successAction) {

		TaskExecutor.runDefault(new Task() {

			@Override
			public void onInit() throws Exception {
				controller.verifyAndSave(settings2, navigate);
			}

			@Override
			public void onComplete() {						
				if (error != null) {
					AppLog.logNotice(DownloadException.extractMessage(error));
				} else {
					if (successAction != null) {
						successAction.apply(settings2);
					}
				}
			}

		});

	}


	/**
	 * Writes the checkbox states into the shared settings object and returns that same object, not
	 * a copy, so later saves see these values.
	 */
	private AccountSettings collectSettings() {		
		settings.setSynchronzeTracks(isChecked(syncTracksBox));
		settings.setExtendedLogging(isChecked(extendedLoggingBox));
		return settings;							
	}
	
	private AccountSettings withPassword(AccountSettings settings){
		String email2 = emailField.getString();		
		settings.setCredentials(new UserCredentials(email2, settings.getPassword()));
		return settings;			
	}
	
	/**
	 * An empty email stops here with a hint. Otherwise the password screen's onValidated saves
	 * without navigation, and on success refreshAction rebuilds this form as authenticated.
	 */
	private void checkAndLogin(final SettingsService controller2, final AccountSettings settings) {									
		if (TextUtils2.isNullOrEmpty(emailField.getString())) {
			AppLog.logNotice(StringTable.enterEmailHint);    			
			return;
		}
		
		CredentialsScreen screen = new CredentialsScreen(controller2, withPassword(settings)) {

			@Override
			protected void onValidated(final AccountSettings settings) {		
				saveSettings(settings, false, refreshAction);				
			}						
			
		};

		screen.showEffect(null);																					
	}


	private Item createSendCommand(final AccountSettings settings) {	
		return new ShortcutItem(StringTable.changePassword) {
			@Override
			protected void onPressed() {
				ChangePasswordScreen.open(controller, settings);				
			}			
		}; 		
	}

	private CheckItem createCheckBox(String text, boolean checked) {
		CheckItem box = new CheckItem(text);
		box.setChecked(checked);
		return box;
	}

	private Item createResetCommand(final AccountSettings settings2) {		
		return new ShortcutItem(StringTable.logout) {
			@Override
			protected void onPressed() {
				resetCredentials(settings2);		
			}			
		}; 
	}
	
	/**
	 * Any command collects and saves with navigation, then closes this screen straight away
	 * without waiting for the save task to finish.
	 */
	@Override
	public void commandAction(Command label, Displayable displayable) {
		AccountSettings svalues = collectSettings();				
		saveSettings(svalues, true, null);
		close();
	}	
	
}
