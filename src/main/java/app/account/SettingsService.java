package app.account;

import app.core.Applicable;

import app.service2.Account;

import fendelor.authentication.dto.AccountSettings;

/**
 * Settings operations that report completion through a callback rather than by return value.
 */
public interface SettingsService extends Account {
	void saveSettings(AccountSettings settings, Applicable completed);
	void applySettings(AccountSettings settings);
	void changeSettingsPassword(AccountSettings settings, String newPassword, Applicable completed);
	AccountSettings loadSettings();
	void setNotifications(AccountSettings settings, boolean enable) throws Exception;
}
