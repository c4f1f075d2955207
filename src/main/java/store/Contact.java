package store;

/**
 * One contact of an {@link AddressBook}: the values of each field it carries, in the order the
 * companion service listed them. A text value is read with getString, an array value (such as the
 * parts of a name) with getStringArray.
 */
public class Contact {

	private final java.util.Hashtable<Integer, String[][]> fields = new java.util.Hashtable<Integer, String[][]>();

	void setValues(int field, String[][] values) {
		fields.put(field, values);
	}

	boolean hasField(int field) {
		return fields.containsKey(field);
	}

	/**
	 * @return how many values the field has; 0 when the contact does not carry it
	 */
	public int countValues(int field) {
		String[][] values = fields.get(field);
		return values != null ? values.length : 0;
	}

	/**
	 * @return the index-th value of the field as text (the first part of an array value)
	 */
	public String getString(int field, int index) {
		String[] value = getStringArray(field, index);
		return value.length > 0 ? value[0] : null;
	}

	/**
	 * @return the index-th value of the field; throws IndexOutOfBoundsException when there is no
	 *         such value
	 */
	public String[] getStringArray(int field, int index) {
		String[][] values = fields.get(field);
		if (values == null || index < 0 || index >= values.length) {
			throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
		}
		return values[index];
	}
}
