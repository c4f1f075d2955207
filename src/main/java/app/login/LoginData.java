/*
 * Holds a username and password and persists them as a two-element string array under the
 * "prop.logindata" key through AppRoot. load gives null when fewer than two values are stored, and
 * isComplete requires both values to be non-empty.
 */
package app.login;

import app.core.TextUtils2;

import app.core2.AppRoot;

public class LoginData
{
	private String username;
	private String password;

	public LoginData(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	public static LoginData load()
	{
		String[] logins = AppRoot.getInstance().getStringArray("prop.logindata");
		if (logins == null || logins.length < 2) return null;

		String[] x = logins;
		// Any stored elements beyond the first two are ignored.
		return new LoginData(x[0], x[1]);
	}

	public static void save(final LoginData r)
	{
		// A null argument throws NullPointerException here.
		String[] x = new String[]{ r.username, r.password };
		AppRoot.getInstance().setArray("prop.logindata", x);
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getUsername()
	{
		return this.username;
	}

	public boolean isComplete()
	{
		if (TextUtils2.isNullOrEmpty(getUsername())) {
			return false;
		}
		if (TextUtils2.isNullOrEmpty(getPassword())) {
			return false;
		}

		return true;
	}
}
