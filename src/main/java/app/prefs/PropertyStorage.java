/*
 * Contract for storing one property value and loading all into a table.
 */
package app.prefs;

import app.core.ConfigTable;

public interface PropertyStorage { 
		
	public void save(ConfigTable table, String key, PropertyValue attr);
	
	public void load(ConfigTable table);
	
}
