package account;

import app.core.AppLog;
import app.core.ObjectList;

import app.serial.JsonObject;

import shared.onyx.web.UserCredentials;

import fendelor.authentication.dto.AccountSettings;

public final class AccountSettingsFallback
{
    public static AccountSettings deserialize(String jsonString)
    {
        AccountSettings accountSettings = new AccountSettings();

        try
        {
            JsonObject rootObject = new JsonObject(jsonString);
            ObjectList<Object> rootValues = collectValues(rootObject, true);

            if (rootValues != null && rootValues.size() > 0)
            {
                // The cast holds because collectValues was called with true, so only JsonObject
                // values reached rootValues.
                JsonObject identityObject = (JsonObject) rootValues.get(0);
                ObjectList<Object> identityValues = collectValues(identityObject, false);

                String email = findString(identityValues, true);
                String password = findString(identityValues, false);

                // If either value is missing, the settings keep their defaults and get no
                // credentials.
                if (email != null && password != null)
                {
                    // The plain password is left empty; the found value goes in as the encrypted
                    // password.
                    accountSettings.setCredentials(new UserCredentials(email, ""));
                    accountSettings.getCredentials().setEncryptedPassword(password);
                    accountSettings.setSynchronzeTracks(true);
                    accountSettings.setVerified(true);
                }
            }
        }
        catch (Exception e)
        {
            AppLog.logErrorTrace("AccountSettingsFallbackSerializer.deserialize failed! " + e.getMessage(), e);
        }

        return accountSettings;
    }

    // Returns the first value that does (or does not) look like an e-mail address.
    private static String findString(ObjectList<Object> values, boolean searchForEmail)
    {
        for (Object currentValue : values)
        {
            if (currentValue.toString().contains("@") == searchForEmail)
                return currentValue.toString();
        }
        return null;
    }

    /**
     * Gathers the value of every key in iteration order, skipping non-object values when
     * requireJsonObjectValues is true.
     */
    private static ObjectList<Object> collectValues(JsonObject jsonObject, boolean requireJsonObjectValues)
    {
        ObjectList<Object> values = new ObjectList<Object>();
        for (Object key : jsonObject.keys())
        {
            Object value = jsonObject.get(key.toString());
            if (requireJsonObjectValues && !(value instanceof JsonObject))
                continue;

            values.add(value);
        }
        return values;
    }
}
