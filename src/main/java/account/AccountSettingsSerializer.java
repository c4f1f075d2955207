/*
 * Turns stored JSON into AccountSettings and back with one shared ObjectSerializer. Input that has
 * no usable password, or that fails to parse, is handed to AccountSettingsFallback.
 */
package account;

import app.core.AppLog;

import app.serial.JsonObject;
import app.serial.ObjectSerializer;

import fendelor.authentication.dto.AccountSettings;

public final class AccountSettingsSerializer
{	
	private static final ObjectSerializer serializer = new ObjectSerializer(false).setUseDeclaredFields(true);
	
	/**
	 * Never throws: null or "" gives fresh default settings, and parse errors are logged before
	 * the fallback reader is tried.
	 */
	public static AccountSettings load(String jsonString)
	{
		AccountSettings result = null;
		
		if (jsonString==null || jsonString.length() == 0)
			return new AccountSettings();
			
		try
		{
			result = (AccountSettings) serializer.deserialize(new JsonObject(jsonString), AccountSettings.class);
			
			// settings without a password are read with the older layout
			if(result.getPassword() == null || result.getPassword().length() == 0)
				return AccountSettingsFallback.deserialize(jsonString);
		}
		catch (Exception e)
		{
			AppLog.logErrorTrace("Load AccountSettings failed! " + e.getMessage(), e);
			result = AccountSettingsFallback.deserialize(jsonString);
		}
		return result;
	}

	/**
	 * Unlike load, serialization errors propagate to the caller.
	 */
	public static String save(AccountSettings accountSettings) throws Exception
	{
		JsonObject result = serializer.serialize(accountSettings);
		return result.toString();
	}
}
