/*
 * Key-value settings access: lookups with defaults, string writes, a platform name and a way to
 * bind a menu entry to a key value.
 */
package app.core;

public interface PropertyStore
{
	public boolean hasKey(String key);
	public boolean getBoolean(String key, boolean defaultValue);
	public String getPlatformName();
	public int getInt(String string);
	public void setString(String key, String value);
	public String getProperty(String key);
	public void addWithCallback(String key, String onValue, final MenuEntry entry);
}
