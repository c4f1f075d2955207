package app.core;

/** A value and the id of the record-store record that holds it, -1 while it is not stored. */
public class RecordEntry {

	public String value;

	public int recordId;

	public RecordEntry(String value, int recordId) {
		this.value = value;
		this.recordId = recordId;
	}
}
