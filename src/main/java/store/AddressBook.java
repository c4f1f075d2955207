package store;

import android.os.Bundle;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The address book as the companion service (onyx.services.ServerService) returns it through
 * app.media.ServiceClient.getStream. The reply bundle holds one bundle per contact; a contact
 * bundle maps each field id (in decimal) to the field's values, either a String[] of text values or
 * a String[][] of array values.
 */
public class AddressBook {

	private final Vector<Contact> records = new Vector<Contact>();

	public AddressBook(Bundle result) {
		for (String key : result.keySet()) {
			Bundle contact = result.getBundle(key);
			if (contact != null) {
				records.addElement(readRecord(contact));
			}
		}
	}

	private static Contact readRecord(Bundle contact) {
		Contact record = new Contact();
		for (String key : contact.keySet()) {
			int field;
			try {
				field = Integer.parseInt(key);
			} catch (NumberFormatException ex) {
				continue;
			}
			Object values = contact.get(key);
			if (values instanceof String[][]) {
				record.setValues(field, (String[][]) values);
			} else if (values instanceof String[]) {
				String[] texts = (String[]) values;
				String[][] single = new String[texts.length][];
				for (int i = 0; i < texts.length; i++) {
					single[i] = new String[] { texts[i] };
				}
				record.setValues(field, single);
			}
		}
		return record;
	}

	/**
	 * @return the contacts, as Contact elements
	 */
	public Enumeration records() {
		return records.elements();
	}

	/**
	 * @return true when at least one contact carries the field
	 */
	public boolean isSupported(int field) {
		for (int i = 0; i < records.size(); i++) {
			if (records.elementAt(i).hasField(field)) {
				return true;
			}
		}
		return false;
	}
}
