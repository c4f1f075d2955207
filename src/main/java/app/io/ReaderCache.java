/*
 * Keeps one reader per container path, created lazily by the factory on the first get and reused
 * afterwards. All access to the map synchronizes on it.
 */
package app.io;

import app.core.Releasable;
import app.core.Transformer;
import app.pack.PackLocator;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Caches one reader per PK2 container path
 */
public class ReaderCache<TReader> {
	private Hashtable<String, TReader> readers = new Hashtable<String, TReader>();
	private Transformer<PackLocator, TReader> factory;
	
	public ReaderCache(Transformer<PackLocator, TReader> factory) {
		this.factory = factory;
	}
	
	public void closeAll() {
		synchronized (readers) {
			// Works on a copy of the values; only Releasable readers are closed, errors are
			// ignored, and entries stay in the map.
			ArrayList<TReader> items = new ArrayList<TReader>();
			items.addAll(readers.values());
			
			for (TReader item : items) {
				try {
					if (item instanceof Releasable)
						((Releasable)item).close();
				} 
				catch (Exception err) {
					// skip
				}
			}
		}		
	}
	
	public TReader get(PackLocator locator) {
		synchronized (readers) {
			TReader reader = readers.get(locator.getPath());
			
			if (reader == null) {
				// The factory runs inside the lock, so concurrent gets for one path create a
				// single reader.
				reader = factory.transform(locator);
				readers.put(locator.getPath(), reader);				
			}
			
			return reader;
		}
	}

	public void remove(String key) {
		synchronized (readers) {
			readers.remove(key);
		}
	}		
}
