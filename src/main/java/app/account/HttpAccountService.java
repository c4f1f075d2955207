/*
 * Sends each account action as one request through a single JsonClient whose base URL comes from a
 * ValueSupplier that asks ServerUrls for the authenticate address each time it is called. Every
 * method picks a sub-path, fills QueryParams and ignores the value queryOne returns, so callers
 * learn of failure only through a thrown exception.
 */
package app.account;

import app.core.ValueSupplier;
import app.io.ServerUrls;
import app.maps.JsonClient;
import app.maps.QueryParams;

import shared.onyx.web.UserCredentials;

public class HttpAccountService implements AccountService {
	private JsonClient<Object> client;
	public HttpAccountService() {
		this.client = new JsonClient<Object>( 
				new ValueSupplier<String>() { 
					@Override
					public String getValue() {
						return ServerUrls.getInstance().buildUrl(ServerUrls.authenticate);
					}
				}, 
				Object.class, false);			
	}

	@Override
	public void requestPasswordReset(String email) throws Exception {
		client.forPath("forgotpassword").queryOne(new QueryParams().addParam("email", email));
	}

	@Override
	public void login(UserCredentials credentials) throws Exception {
		client.forPath("login").queryOne(new QueryParams().withCredentials(credentials));
	}

	@Override
	public void createAccount(String email) throws Exception {
		client.forPath("create").queryOne(new QueryParams().addParam("email", email));
	}

	@Override
	public void changePassword(UserCredentials credentials, String newPassword) throws Exception {
		// Unlike login, which uses withCredentials, this sends the user, the current password and
		// the new password as three separate named parameters.
		client.forPath("changepassword").queryOne(new QueryParams()
				.addParam("email", credentials.getUser())
				.addParam("password", credentials.getPassword())
				.addParam("newpassword", newPassword));
	}
	
}
