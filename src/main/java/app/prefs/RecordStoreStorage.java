/*
 * Keeps each property as one record holding the key, an '@' and the value. Save overwrites the
 * value's own record or appends a new one and claims the value; load reads every record into the
 * table. The store is opened and closed on each call, and the flag picks the uninstall policy.
 */
package app.prefs;

import app.core.AppLog;
import app.core.ConfigTable;
import app.core.TextUtils2;

import app.retention.UninstallPolicy;

import rms.RecordEnumerator;
import rms.RecordStore;

/** Persists property groups in a record store. */
public class RecordStoreStorage implements PropertyStorage {

	private String storeName;
	private boolean keepOnUninstall;
	
	public RecordStoreStorage(String storeName, boolean allwaysPersistence) {
		this.storeName = storeName;
		this.keepOnUninstall = allwaysPersistence;		
	}
	
	@Override
	public void save(ConfigTable config, String key, PropertyValue attr) {
		RecordStore rms = RecordStore.open(storeName, true, 
				keepOnUninstall ? UninstallPolicy.KEEP_DURING_UNINTSTALL : UninstallPolicy.DEFAULT);
		
		try {
			// Key "lang" with value "de" becomes the record text "lang@de".
			byte[] insert = (key + "@" + attr.value).getBytes();
			
			// Overwrites only a record this storage wrote or loaded; a value without a record, or
			// owned by another storage, gets a new record here.
			if (attr.recordId >= 0 && attr.store == this) {
				rms.setRecord(attr.recordId, insert, 0, insert.length);
			
			} else {
				attr.recordId = rms.addRecord(insert, 0, insert.length);
				attr.store = this;
			}
			
		} finally {
			rms.close();
		}
	}

	@Override
	public void load(ConfigTable config) {
		RecordStore store = RecordStore.open(storeName, true, 
				keepOnUninstall ? UninstallPolicy.KEEP_DURING_UNINTSTALL : UninstallPolicy.DEFAULT);
	
		try {
			RecordEnumerator ite = store.enumerate(null, null, true);
			
			while (ite.hasNextElement()) {
				int id = ite.nextRecordId();
				byte[] data = store.getRecord(id);
				
				String[] parts = TextUtils2.splitOnce(new String(data), '@');
				
				// A record that does not split into exactly two parts is logged and deleted.
				if (parts.length != 2) {
					AppLog.logErrorLine("PropertyManagerMe - parser error, length:" + parts.length);
					store.deleteRecord(id);
					continue;
				}
				
				// Keeps the record id so a later save overwrites this record instead of adding
				// one.
				final PropertyValue ldk = new PropertyValue(parts[1], id);
				ldk.store = this;
				
				config.put(parts[0], ldk);
			}
		} finally {
			store.close();
		}
	}
	
	
}
