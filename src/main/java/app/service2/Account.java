package app.service2;

import app.core.ObjectList;

public interface Account {

	ObjectList<UserToken> getTokens();
	
	boolean isLoggedIn ();

}
