package app.service2;

import app.core.ObjectList;

public interface Account {

	ObjectList<UserToken> getTokens();
	
	boolean isLoggedIn ();

	/**
	 * Whether an account name is known that the e-mail field can be filled from.
	 */
	boolean supportsAccountPicker();

}
