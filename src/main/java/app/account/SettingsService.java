/*
 * Extends Account with settings-based operations, where account creation and password change
 * report completion through an Applicable callback and verifyAndSave may throw.
 */
package app.account;

import app.core.Applicable;

import app.service2.Account;

import fendelor.authentication.dto.AccountSettings;

public interface SettingsService extends Account {
	void createAccount(AccountSettings settings, Applicable completed);
	void requestPasswordReset(AccountSettings settings);
	void changeSettingsPassword(AccountSettings settings, String newPassword, Applicable completed);
	AccountSettings loadSettings();
	void verifyAndSave(AccountSettings settings, boolean verify) throws Exception;
}
