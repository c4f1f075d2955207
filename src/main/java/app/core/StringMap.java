/*
 * String table stored as "key=value" pairs separated by a character, ';' unless another is given.
 * The parse methods clear the target table and then refill it from text, while serialize writes
 * each key as "key=value;" in the order that the table's keys() enumeration gives.
 */
package app.core;

import java.util.Enumeration;
import java.util.Iterator;

public class StringMap  extends ConfigTable
{
	public StringMap()
	{
		super();
	}
	public StringMap(String parameters)
	{
		parse(parameters);
	}
	public StringMap(String text, char separator)
	{
		parseWithSeparator(text, separator);
	}
	public static String serialize(ConfigTable table)
	{
		Enumeration keys = table.keys();
		StringBuffer buffer = new StringBuffer();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			buffer.append(key);
			buffer.append("=");
			// The cast assumes every value is a String; any other value type throws
			// ClassCastException here.
			buffer.append((String)table.get(key));
			buffer.append(";");
		}
		return buffer.toString();
	}
	public static void parseInto(ConfigTable table, String parameters)
	{
		parseIntoWithSeparator(table, parameters, ';');
	}
	public static void parseIntoWithSeparator(ConfigTable result, String text, char separator)
	{
		// Null text or a null table leaves the table untouched, not cleared.
		if (result == null || text == null) return;
		// Parsing replaces the contents: keys missing from the new text do not survive.
		result.clear();
		String[] tuples = TextUtils2.split(text, separator, -1);
		String tupelText;
		for (int i = 0; i < tuples.length; i++)
		{
			tupelText = tuples[i];
			String[] pair = TextUtils2.splitOnce(tupelText, '=');
			if (pair.length > 0)
			{
				// A tuple that splits into a single part, such as a key without '=', is stored
				// with an empty value.
				if (pair.length < 2)
					result.put(pair[0], "");
				else 
					result.put(pair[0], pair[1]);
			}
		}		
	}
	public void copyFrom(StringMap d)
	{
		Object key;
		// Merges without clearing first: keys in d overwrite matching keys here, and any other
		// keys stay.
		for (Iterator<Object> i = d.keySet().iterator(); i.hasNext();)
		{
			key = i.next();
			put(key, d.get(key));
		}
	}
	public void parse(String parameters)
	{
		parseInto(this, parameters);
	}
	public void parseWithSeparator(String parameters, char separator)
	{
		parseIntoWithSeparator(this, parameters, separator);
	}
	public String toString()
	{
		return serialize(this);
	}
}
