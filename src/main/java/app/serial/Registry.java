package app.serial;

import java.util.HashMap;

/**
 * A lookup table of values by key, used by ObjectSerializer for its field readers and writers.
 */
public class Registry<T> {
	
	private final HashMap<String, T> entries = new HashMap<String, T>();
	
	/**
	 * Stores the value under the key, replacing an earlier one, and returns the value.
	 */
	public synchronized T register (String key, T value) {
		entries.put(key, value);
		return value;
	}
	
	/**
	 * Returns the value stored under the key, or null.
	 */
	public synchronized T lookup (String key) {
		return entries.get(key);
	}
	
}
