/*
 * Runs a block at once when the account has any token, otherwise posts it through app settings; a
 * null account skips it.
 */
package app.license2;

import app.core.ObjectList;
import app.service2.Account;
import app.service2.UserToken;
import settings.AppSettings;

public final class LicenseGuard
{
	public static void runWhenLicensed(Account account, Runnable block)
	{
		if (account == null)
		{
			return;
		}

		ObjectList<UserToken> tokens = account.getTokens();
		if (tokens != null && tokens.size() > 0)
		{
			block.run();
		} else
		{
			AppSettings.instance.post(block);
		}
	}
}
