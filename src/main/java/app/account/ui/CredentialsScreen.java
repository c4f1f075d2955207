/*
 * Asks for the password for an email already stored in the settings and hands the completed
 * settings to a subclass through onValidated. The form can be rebuilt in place to toggle password
 * visibility while keeping what was typed. The login action refuses an empty password, closes the
 * screen, then calls onValidated. The forgot-password action delegates to
 * SettingsService.requestPasswordReset.
 */
package app.account.ui;

import app.account.SettingsService;
import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.TextUtils2;
import app.core2.IconLoader;
import app.ui.CheckItem;
import app.ui.CommandItem;
import app.ui.Popup;
import app.ui.ShortcutItem;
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

public abstract class CredentialsScreen extends VisualisedForm implements CommandListener {

    public final Command label = new Command(StringTable.save, 4, 2);

    private final Popup addCommand = new Popup("+", 8, 99);

    private TextField passwordField;

	public CredentialsScreen(final SettingsService controller, AccountSettings settings2) {
		super(StringTable.myAccount, Visualisation.NONE);
		addCommand(AppController.cmdSelect);
		setCommandListener(this);
		buildForm(controller, settings2, false);
    }

	/**
	 * Called after this screen has closed, with settings whose credentials already hold the email
	 * and the typed password.
	 */
	protected abstract void onValidated(AccountSettings settings);

	/**
	 * Mutates and returns the given settings: the email comes from the settings themselves and the
	 * password from the field.
	 */
	private AccountSettings applyCredentials(final AccountSettings settings) {
		settings.setCredentials(new UserCredentials(settings.getEmail(), passwordField.getString()));
		return settings;
	}

	private void buildForm(final SettingsService controller, final AccountSettings settings, final boolean updateField) {
		// The typed text is read before deleteAll so that a rebuild keeps it; on the first build
		// there is no field yet, so it starts empty.
		String passwordText = (passwordField != null) ? passwordField.getString() : "";

		deleteAll();

		addImageItem(IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_BLUE_PLAIN, "user.svg"));

        {
            // The constraint value is 1 while the show-password box is checked and 129 otherwise.
            passwordField = new TextField(StringTable.password, passwordText, 50, updateField ? 1 : 129);
            append(passwordField);
        }

		{
			append(new CheckItem(StringTable.showPassword, updateField) {
				@Override
				protected void onCheckedChanged(final boolean newValue) {
					// Rebuilds only on a real change: going from unchecked to checked rebuilds
					// with updateField true, and a repeated report of the built state does
					// nothing.
					if (updateField != newValue) {
						buildForm(controller, settings, newValue);
					}
				}
			});
		}

        append(new CommandItem(StringTable.login) {
            @Override
            protected void onPressed() {
                if (TextUtils2.isNullOrEmpty(passwordField.getString())) {
                    AppLog.logNotice(StringTable.enterPasswordHint);
                    return;
                }

                // The screen is closed before the callback runs, so any work started by
                // onValidated happens after this form is gone.
                close();
                onValidated(applyCredentials(settings));
            }
        });

		append(new ShortcutItem(StringTable.forgotPassword) {
			@Override
			protected void onPressed() {
				controller.requestPasswordReset(settings);
			}
		});

    }

	@Override
	public void commandAction(final Command label, final Displayable target) {
		// Every command only closes; no login takes place.
		close();
	}
}
