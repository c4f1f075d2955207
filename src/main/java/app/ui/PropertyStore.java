/*
 * String key-value store that ExpandableGroup uses to persist its collapsed state.
 */
package app.ui;

public interface PropertyStore {
	public void setProperty(String key, String value);

	public String getProperty2(String key);

}
