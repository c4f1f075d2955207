/*
 * Builds the shared email input used by the account screens. It appends a text field prefilled
 * with the stored email to the given form. For unauthenticated users whose account service
 * supports an account picker, it also adds a shortcut that fills the field from the first
 * available account token. The caller gets the field back so it can read the typed email later.
 */
package app.account.ui;

import app.core.AppLog;
import app.core.ValueConsumer;
import services.Services;
import app.service2.TokenHelper;
import settings.AppSettings;
import app.ui.ShortcutItem;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.VisualisedForm;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

import fendelor.authentication.dto.AccountSettings;

public final class EmailFieldFactory {

	public static TextField buildEmailField(final VisualisedForm target, AccountSettings settings2, boolean isAuthenticated) {
		final TextField field = new TextField(null, settings2.getEmail(), 50, 1);		 
		target.append(field);
		field.setHighlight(!isAuthenticated);
		field.setHint(StringTable.email);

		if (!isAuthenticated 
				&& Services.getInstance().createAccount() != null && Services.getInstance().createAccount().supportsAccountPicker() 
				) {
			target.append(createPickEmailCommand(settings2, field));
		}

		return field;
	}

	private static Item createPickEmailCommand(final AccountSettings settings, final TextField field) {
		return new ShortcutItem(StringTable.enterEmail) {

			@Override
			protected void onPressed() {
				pickEmail(field);			
			}
		};
	}

	/**
	 * The callback puts the fetched value into the field, or logs a notice when no value came
	 * back.
	 */
	private static void pickEmail(final TextField field) {

		TokenHelper.fetchFirstToken(Services.getInstance().createAccount(), AppSettings.instance.asExecutor(), new ValueConsumer<String>() {

			@Override
			public void apply(String value) {
				if (value != null) {
					field.setText(value);
				} else {
					AppLog.logNotice("Keine Emails gefunden!");
				}
			}
		});
	}

}
