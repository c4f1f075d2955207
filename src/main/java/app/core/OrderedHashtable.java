/*
 * Table that records keys in insertion order in a Vector beside the stored entries, so keys()
 * enumerates them in the order they were first added.
 */
package app.core;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class OrderedHashtable extends ConfigTable
{
	Vector keys = new Vector();
	public OrderedHashtable()
	{
		super();
	}
	public void clear()
	{
		super.clear();
		keys.clear();
	}
	public Set<Object> keySet()
	{
		// Returns a HashSet copy, which does not keep the insertion order; use keys() when order
		// matters.
		return new HashSet<Object>(keys);
	}
	public Enumeration<Object> keys()
	{
		return keys.elements();
	}
	public Object put(Object key, Object value)
	{
		// A key is appended only when it has no value yet, so overwriting a key keeps its first
		// position.
		if (get(key) == null)
		{
			Object result = super.put(key, value);
			keys.addElement(key);
			return result;
		}
		return super.put(key, value);
	}
	public Object remove(Object key)
	{
		keys.remove(key);
		return super.remove(key);
	}
}
