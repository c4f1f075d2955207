package account;

/**
 * Names an account scope whose settings are stored under "account." plus its key, for example
 * "account.garlenix".
 */
public final class AccountScope
{
	public static final AccountScope GARLENIX = new AccountScope("garlenix");
	
	private String key;
	
	private AccountScope(String key)
	{
		this.key = key;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public String getSettingsName()
	{
		return "account." + key;
	}
}
