package app.account;

import shared.onyx.web.UserCredentials;

/**
 * Every operation may throw; callers handle network and server failures.
 */
public interface AccountService {
	// Nutzer die Zugangsdaten anfordern
	void requestPasswordReset(String login) throws Exception;
	// Nutzer anmelden
	void login(UserCredentials login) throws Exception;
	// Nutzer eine leeres Login erzeugen
	void createAccount(String login) throws Exception;
	// Nutzer das Passwort ändern
	void changePassword(UserCredentials login, String newPassword) throws Exception;
}
