package io;

import java.util.Hashtable;

import rms.RecordStore;

/**
 * The record stores that are open, by name, so that every open of a name hands out the same
 * {@link RecordStore} until each open has been matched by a close.
 */
public final class RecordStores {

	/**
	 * Set while the application shuts down: every write a store makes from then on is synced to the
	 * storage device before it returns, so the state saved on the way out survives the process being
	 * ended right after.
	 */
	public static boolean closing;

	private static final Hashtable<String, RecordStore> openStores = new Hashtable<>();

	private RecordStores() {
	}

	/** The open store of that name, or null when none is open. */
	public static RecordStore getOpen(String name) {
		return openStores.get(name);
	}

	/** Registers an opened store under its name; null removes the name. */
	public static void setOpen(String name, RecordStore store) {
		if (store == null) {
			openStores.remove(name);
		} else {
			openStores.put(name, store);
		}
	}

	/** Forgets the open stores and the shutdown flag, for a fresh start of the application. */
	public static void reset() {
		openStores.clear();
		closing = false;
	}
}
