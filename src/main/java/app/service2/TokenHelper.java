/*
 * Reads tokens from an Account: fetchFirstToken passes the first token to a consumer, and
 * getUserTokens returns the user ID of each token.
 */
package app.service2;

import app.base.Executor;
import app.core.ObjectList;
import app.core.ValueConsumer;
import app.logging2.Log2;

public class TokenHelper {

	public static void fetchFirstToken (final Account account, Executor executor, final ValueConsumer<String> consumer) {
		if (account != null) {
			// With an account, getTokens runs on the executor and the consumer is called there;
			// without one the consumer gets null at once on the calling thread.
			executor.execute(new Runnable(){
				@Override
				public void run () {
					ObjectList<UserToken> tokens = account.getTokens();
					// A null or empty token list also gives null.
					if (tokens != null && tokens.size() > 0) {
						consumer.apply(tokens.get(0).getToken());
					} else {
						consumer.apply(null);
					}
				}
			});
		} else {
			consumer.apply(null);
		}
		
	}
	
	public static String[] getUserTokens (Account account) {
		if (account != null) {
			try {
				ObjectList<UserToken> tokens = account.getTokens();
				if (tokens != null) {
					int len = tokens.size();
					String[] strings = new String[len];
					for (int i = 0; i < len; i++) {
						strings[i] = tokens.elementAt(i).getUserId();
					}
					return strings;
				}
			} catch (Exception ex) {
				// A failure is logged and an empty array returned, as for a null account or token
				// list.
				Log2.printError("getUserTokens", ex);
			}
		}
		return new String[0];
	}
	
}
