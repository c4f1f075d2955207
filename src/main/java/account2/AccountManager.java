/*
 * Manages account settings for the GARLENIX scope. Settings are read from and written to a
 * PropertyStore under that scope's key, and the loaded settings are cached in memory. Password
 * reset, account creation and password change run on TaskExecutor as Task objects. Each Task's
 * onInit makes the network call through an AccountService from clientFor, and its onComplete
 * either shows an alert or logs the error. verifyAndSave clears the cache, so the next
 * loadSettings reads the store again.
 */
package account2;

import app.account.AccountService;
import app.account.HttpAccountService;
import app.account.SettingsService;
import app.core.Applicable;
import app.core.AppLog;
import app.core.ObjectList;
import app.core.TaskExecutor;
import app.core.Task;
import app.core.TextUtils2;
import app.maps.DownloadException;
import app.service2.UserToken;
import app.ui.PropertyStore;
import app.ui3.AppActions;

import account.AccountScope;
import account.AccountSettingsSerializer;

import shared.onyx.lang.StringTable;
import shared.onyx.web.UserCredentials;

import fendelor.authentication.dto.AccountSettings;

/**
 * Account settings service; network calls run as background tasks, and loaded settings are cached
 * until verifyAndSave clears them.
 */
public class AccountManager implements SettingsService {
	
	public AccountManager(PropertyStore propertyStore) {
		this.store = propertyStore;
	}
	
	// -------------------------------------------------------------------------
	// Private
	// -------------------------------------------------------------------------
	
	private AccountService clientFor(AccountScope type) {
		// Only GARLENIX maps to a client; any other scope throws a RuntimeException naming the
		// scope key.
		if(type == AccountScope.GARLENIX){
			return new HttpAccountService();
		}
		throw new RuntimeException("No client for '" + type.getKey() + "'!");
	}
	
	// -------------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------------

	@Override
	public void requestPasswordReset(AccountSettings settings) {

		// The user name is read once on the caller's thread so the success alert can fill it into
		// the template; onInit reads it again from settings.
		final String user = settings.getCredentials().getUser();
		TaskExecutor.runDefault(new Task() {

			@Override
			public void onInit() throws Exception {
				// An empty or null user stops the request before any client is built, with the
				// enter-email hint as the exception message.
				if(TextUtils2.isNullOrEmpty(settings.getCredentials().getUser())){
					throw new RuntimeException(StringTable.enterEmailHint);
				}
				AccountService client = getClient(settings);
				client.requestPasswordReset(settings.getCredentials().getUser());
			}

			@Override
			public void onComplete() {
				// Success shows an information alert; a failure is only logged with the message
				// DownloadException extracts, with no alert.
				if(error == null){
					AppActions.showAlert(StringTable.information, TextUtils2.fillTemplate(StringTable.newPasswordSent, new String[] { user }));
				}
				else{
					AppLog.logNotice(DownloadException.extractMessage(error));
				}
			}
		});
	}

	@Override
	public void createAccount(AccountSettings settings, final Applicable applicable) {

		final String user = settings.getCredentials().getUser();
		TaskExecutor.runDefault(new Task() {

			@Override
			public void onInit() throws Exception {
				AccountService client = getClient(settings);
				client.createAccount(settings.getCredentials().getUser());
			}

			@Override
			public void onComplete() {
				if(error == null){
					// The callback is optional and runs before the success alert.
					if(applicable != null){
						applicable.apply();
					}
					AppActions.showAlert(StringTable.information, TextUtils2.fillTemplate(StringTable.accountCreated, new String[] { user }));
				}
				else{
					AppLog.logNotice(DownloadException.extractMessage(error));
				}
			}
		});
	}

	@Override
	public void changeSettingsPassword(final AccountSettings settings, final String newPassword, final Applicable applicable) {

		TaskExecutor.runDefault(new Task() {

			@Override
			public void onInit() throws Exception {
				AccountService client = getClient(settings);
				client.changePassword(settings.getCredentials(), newPassword);
			}

			@Override
			public void onComplete() {
				if(error == null){
					if(applicable != null){
						applicable.apply();
					}
					// The new password goes into settings only on success and after applicable has
					// run, so the callback still sees the old credentials; nothing is written to
					// the store here.
					settings.setCredentials(new UserCredentials(settings.getCredentials().getUser(), newPassword));
					AppActions.showAlert(StringTable.information, StringTable.passwordChanged);
				}
				else{
					AppLog.logNotice(DownloadException.extractMessage(error));
				}
			}
		});
	}
	
	@Override
	public AccountSettings loadSettings() {
		// A null result from the serializer is not cached, so the store is read again on the next
		// call.
		if(cachedSettings != null){
			return cachedSettings;
		}
		AccountScope scope = AccountScope.GARLENIX;
		// Always reads the GARLENIX key, whatever type the stored settings carry.
		String storedData = store.getProperty2(scope.getKey());
		
		cachedSettings = AccountSettingsSerializer.load(storedData);
		
		return cachedSettings;
	}
	
	@Override
	public boolean supportsAccountPicker() {
		// True exactly when stored settings exist with a non-null user.
		return !getTokens().isEmpty();
	}

	@Override
	public ObjectList<UserToken> getTokens() {
		ObjectList<UserToken> tokens = new ObjectList<>();
		try{
			AccountSettings settings = loadSettings();
			if(settings != null){
				if(settings.getCredentials() != null){
					String accountName = settings.getCredentials().getUser();
					// The token is the account name itself, so the list holds at most one entry.
					String token = accountName;
					if(token != null){
						tokens.add(new UserToken(accountName, token));
					}
				}
			}
		}
		catch(Exception e){
			// Any failure while loading is logged, and the list built so far is returned, which is
			// empty at that point.
			AppLog.logErrorTrace("AccountManagerImpl.getUserInfo", e);
		}
		return tokens;
	}
	
	@Override
	public boolean isLoggedIn() {
		// Always reports logged out.
		return false;
	}
	
	public AccountService getClient(AccountSettings settings) {
		return clientFor(settings.getType());
	}

	@Override
	public void verifyAndSave(AccountSettings settings, boolean verify) throws Exception {
		// The cache is dropped first, so even if login throws, the next loadSettings rereads the
		// store.
		this.cachedSettings = null;
		if(settings.canLogin()){
			// Login happens when the settings are unverified or verify forces it; verified
			// settings with verify false are saved without contacting the server. A login
			// exception propagates, and nothing is written.
			if(!settings.isVerified() || verify){
				AccountService client = clientFor(settings.getType());
				client.login(settings.getCredentials());
				settings.setVerified(true);
			}
		}
		else{
			settings.setVerified(false);
		}
		
		// Stored under the GARLENIX key regardless of settings.getType(); this is the same key
		// loadSettings reads.
		store.setProperty(AccountScope.GARLENIX.getKey(), AccountSettingsSerializer.save(settings));
	}
	
	/**
	 * Holds the last loaded settings; verifyAndSave resets it to null.
	 */
	private AccountSettings cachedSettings;
	private PropertyStore store;
}
