/*
 * Holds a user ID and its token; the constructor takes the user ID first.
 */
package app.service2;

public class UserToken {

	private String token;
	private String userId;
	
	public UserToken (String userId, String token) {
		this.token = token;
		this.userId = userId;
	}
	
	public String getToken () {
		return token;
	}
	
	public String getUserId () {
		return userId;
	}
	
	
}
