package app.serial;

import java.io.StringReader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose keys keep the order they were read or put in. Values are String, Number,
 * Boolean, JsonObject, JsonArray or null. Broken input and values of the wrong type throw an
 * IllegalArgumentException.
 */
public class JsonObject {
	
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
	
	public JsonObject () {
	}
	
	public JsonObject (String text) {
		this(new JsonParser(new StringReader(text)));
	}
	
	/**
	 * Reads one object; nothing but whitespace may follow it.
	 */
	public JsonObject (JsonParser parser) {
		parser.readObject(this);
		parser.readEnd();
	}
	
	/**
	 * Returns the value, or null when the key is missing or its value is null.
	 */
	public Object get (String key) {
		return values.get(key);
	}
	
	public boolean has (String key) {
		return values.containsKey(key);
	}
	
	/**
	 * True when the key is missing or its value is null.
	 */
	public boolean isNull (String key) {
		return values.get(key) == null;
	}
	
	/**
	 * Returns the value as text (numbers and nested values included), or null when the key is
	 * missing or its value is null.
	 */
	public String getString (String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}
	
	public int getInt (String key) {
		return (int) toLong(require(key), key);
	}
	
	public long getLong (String key) {
		return toLong(require(key), key);
	}
	
	public double getDouble (String key) {
		return toDouble(require(key), key);
	}
	
	public boolean getBoolean (String key) {
		return toBoolean(require(key), key);
	}
	
	public JsonObject getObject (String key) {
		Object value = require(key);
		if (!(value instanceof JsonObject)) {
			throw new IllegalArgumentException("JSON value at \"" + key + "\" is not an object: " + value);
		}
		return (JsonObject) value;
	}
	
	public JsonArray getArray (String key) {
		Object value = require(key);
		if (!(value instanceof JsonArray)) {
			throw new IllegalArgumentException("JSON value at \"" + key + "\" is not an array: " + value);
		}
		return (JsonArray) value;
	}
	
	public Iterable<String> keys () {
		return Collections.unmodifiableSet(values.keySet());
	}
	
	/**
	 * Removes the key with its value; returns the value it had, or null when it was missing.
	 */
	public Object remove (String key) {
		return values.remove(key);
	}
	
	/**
	 * Stores a String, Number, Boolean, JsonObject, JsonArray or null under the key; other
	 * objects are written as their text.
	 */
	public void putValue (String key, Object value) {
		if (key == null) {
			throw new IllegalArgumentException("JSON key is null");
		}
		checkFinite(value);
		values.put(key, value);
	}
	
	public String toString () {
		StringBuilder sb = new StringBuilder();
		write(sb, 0, 0);
		return sb.toString();
	}
	
	/**
	 * Writes the object over several lines, indenting each level by the given number of spaces.
	 */
	public String toString (int indent) {
		StringBuilder sb = new StringBuilder();
		write(sb, indent, 0);
		return sb.toString();
	}
	
	void write (StringBuilder sb, int indent, int level) {
		if (values.isEmpty()) {
			sb.append("{}");
			return;
		}
		sb.append('{');
		boolean first = true;
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			newLine(sb, indent, level + 1);
			quote(sb, entry.getKey());
			sb.append(indent > 0 ? ": " : ":");
			writeValue(sb, entry.getValue(), indent, level + 1);
		}
		newLine(sb, indent, level);
		sb.append('}');
	}
	
	private Object require (String key) {
		Object value = values.get(key);
		if (value == null) {
			throw new IllegalArgumentException(values.containsKey(key) ? "JSON value at \"" + key + "\" is null" : "No JSON value for \"" + key + "\"");
		}
		return value;
	}
	
	// conversions and output shared with JsonArray; where names the key or index in messages
	
	static long toLong (Object value, Object where) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			try {
				return Long.parseLong(text);
			} catch (NumberFormatException notLong) {
				try {
					return (long) Double.parseDouble(text);
				} catch (NumberFormatException notNumber) {
					// reported below
				}
			}
		}
		throw new IllegalArgumentException("JSON value at " + where + " is not a number: " + value);
	}
	
	static double toDouble (Object value, Object where) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException notNumber) {
				// reported below
			}
		}
		throw new IllegalArgumentException("JSON value at " + where + " is not a number: " + value);
	}
	
	static boolean toBoolean (Object value, Object where) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if ("true".equalsIgnoreCase(value.toString())) {
			return true;
		}
		if ("false".equalsIgnoreCase(value.toString())) {
			return false;
		}
		throw new IllegalArgumentException("JSON value at " + where + " is not a boolean: " + value);
	}
	
	static void checkFinite (Object value) {
		if ((value instanceof Double && !Double.isFinite((Double) value)) || (value instanceof Float && !Float.isFinite((Float) value))) {
			throw new IllegalArgumentException("JSON does not allow " + value);
		}
	}
	
	static void newLine (StringBuilder sb, int indent, int level) {
		if (indent > 0) {
			sb.append('\n');
			for (int i = indent * level; i > 0; i--) {
				sb.append(' ');
			}
		}
	}
	
	static void writeValue (StringBuilder sb, Object value, int indent, int level) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof JsonObject) {
			((JsonObject) value).write(sb, indent, level);
		} else if (value instanceof JsonArray) {
			((JsonArray) value).write(sb, indent, level);
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value.toString());
		} else {
			quote(sb, value.toString());
		}
	}
	
	static void quote (StringBuilder sb, String text) {
		sb.append('"');
		for (int i = 0, l = text.length(); i < l; i++) {
			char c = text.charAt(i);
			switch (c) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append('"');
	}
	
}
