package app.serial;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * A JSON array, the companion of JsonObject. Broken input and values of the wrong type throw an
 * IllegalArgumentException; an index out of range throws an IndexOutOfBoundsException.
 */
public class JsonArray {
	
	private final ArrayList<Object> values = new ArrayList<Object>();
	
	public JsonArray () {
	}
	
	/**
	 * Reads one array; nothing but whitespace may follow it.
	 */
	public JsonArray (String text) {
		JsonParser parser = new JsonParser(new StringReader(text));
		parser.readArray(this);
		parser.readEnd();
	}
	
	public int length () {
		return values.size();
	}
	
	/**
	 * Returns the value as text (numbers and nested values included), or null for a null value.
	 */
	public String getString (int index) {
		Object value = values.get(index);
		return value == null ? null : value.toString();
	}
	
	public int getInt (int index) {
		return (int) JsonObject.toLong(require(index), index);
	}
	
	public long getLong (int index) {
		return JsonObject.toLong(require(index), index);
	}
	
	public double getDouble (int index) {
		return JsonObject.toDouble(require(index), index);
	}
	
	public boolean getBoolean (int index) {
		return JsonObject.toBoolean(require(index), index);
	}
	
	public JsonObject getObject (int index) {
		Object value = require(index);
		if (!(value instanceof JsonObject)) {
			throw new IllegalArgumentException("JSON value at " + index + " is not an object: " + value);
		}
		return (JsonObject) value;
	}
	
	/**
	 * Adds a String, Number, Boolean, JsonObject, JsonArray or null at the end; other objects are
	 * written as their text.
	 */
	public void append (Object value) {
		JsonObject.checkFinite(value);
		values.add(value);
	}
	
	public String toString () {
		StringBuilder sb = new StringBuilder();
		write(sb, 0, 0);
		return sb.toString();
	}
	
	void write (StringBuilder sb, int indent, int level) {
		if (values.isEmpty()) {
			sb.append("[]");
			return;
		}
		sb.append('[');
		for (int i = 0, l = values.size(); i < l; i++) {
			if (i > 0) {
				sb.append(',');
			}
			JsonObject.newLine(sb, indent, level + 1);
			JsonObject.writeValue(sb, values.get(i), indent, level + 1);
		}
		JsonObject.newLine(sb, indent, level);
		sb.append(']');
	}
	
	private Object require (int index) {
		Object value = values.get(index);
		if (value == null) {
			throw new IllegalArgumentException("JSON value at " + index + " is null");
		}
		return value;
	}
	
}
