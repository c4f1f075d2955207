package rms;

import android.content.Context;

import app.retention.UninstallPolicy;

import io.RecordStores;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP record store on Android: a named set of byte records, each under an id (from 1 on) that is
 * never handed out twice. A store is one file in the application's private storage, rewritten
 * after every change, so its records outlive closing the store and the process.
 * <p>
 * Opening a name that is already open returns the same instance; the store closes when every open
 * has been matched by a {@link #close()}. Stores created with {@link UninstallPolicy#DEFAULT} live
 * in the no-backup files folder, which Android never backs up or restores; the stores to be kept
 * over an uninstall live in the files folder, the part of private storage that backup covers.
 */
public class RecordStore {

	/** "RMS1": first int of every store file. */
	private static final int MAGIC = 0x524d5331;

	private static final String FOLDER = "rms";

	private static final String SUFFIX = ".rs";

	private final String name;

	private final File file;

	private final TreeMap<Integer, byte[]> records = new TreeMap<>();

	private int nextId = 1;

	/** Opens not yet matched by a close; only changed under the class lock. */
	private volatile int openCount;

	/** Counts the changes, so that enumerations kept up to date see when to rebuild. */
	private int version;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/**
	 * Opens the store of that name.
	 *
	 * @param create whether a missing store is created; otherwise a missing store throws
	 * @param policy where a store that is not open yet is kept (see the class comment)
	 */
	public static synchronized RecordStore open(String name, boolean create, UninstallPolicy policy) {
		RecordStore store = RecordStores.getOpen(name);

		if (store == null) {
			File file = storeFile(name, policy);
			store = new RecordStore(name, file);

			if (file.exists()) {
				store.load();
			} else if (create) {
				store.save();
			} else {
				throw new IllegalStateException("record store " + name + " not found");
			}

			RecordStores.setOpen(name, store);
		}

		store.openCount++;
		return store;
	}

	/** Deletes the store of that name, which must exist and must not be open. */
	public static synchronized void deleteStore(String name) {
		if (RecordStores.getOpen(name) != null) {
			throw new IllegalStateException("record store " + name + " is open");
		}

		boolean found = false;

		for (UninstallPolicy policy : UninstallPolicy.values()) {
			File file = storeFile(name, policy);

			if (file.exists()) {
				if (!file.delete()) {
					throw new UncheckedIOException(new IOException("cannot delete " + file));
				}

				found = true;
			}
		}

		if (!found) {
			throw new IllegalStateException("record store " + name + " not found");
		}
	}

	private static File storeFile(String name, UninstallPolicy policy) {
		Context context = MIDlet.getContext();

		if (context == null) {
			throw new IllegalStateException("no application context to keep record store " + name + " in");
		}

		File base = policy == null || policy == UninstallPolicy.DEFAULT
				? context.getNoBackupFilesDir() : context.getFilesDir();

		try {
			// the name may hold any character: escaped, it is one plain file name
			return new File(new File(base, FOLDER), URLEncoder.encode(name, "UTF-8") + SUFFIX);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds a record of {@code numBytes} bytes of {@code data} from {@code offset}; returns its id. */
	public synchronized int addRecord(byte[] data, int offset, int numBytes) {
		checkOpen();

		int id = nextId++;
		records.put(id, copy(data, offset, numBytes));
		changed();

		return id;
	}

	/** Replaces the bytes of record {@code recordId}. */
	public synchronized void setRecord(int recordId, byte[] data, int offset, int numBytes) {
		checkRecord(recordId);

		records.put(recordId, copy(data, offset, numBytes));
		changed();
	}

	/** A copy of the bytes of record {@code recordId}. */
	public synchronized byte[] getRecord(int recordId) {
		checkRecord(recordId);

		return records.get(recordId).clone();
	}

	/** Removes record {@code recordId}; its id is not handed out again. */
	public synchronized void deleteRecord(int recordId) {
		checkRecord(recordId);

		records.remove(recordId);
		changed();
	}

	/**
	 * Enumerates the ids of the records that {@code filter} accepts (all when null), in the order of
	 * {@code comparator} on their bytes (by id when null, and for records it ranks equal).
	 *
	 * @param keepUpdated whether the enumeration follows the store's later changes
	 */
	public synchronized RecordEnumerator enumerate(Predicate<byte[]> filter, Comparator<byte[]> comparator,
			boolean keepUpdated) {
		checkOpen();

		return new RecordEnumerator(this, filter, comparator, keepUpdated);
	}

	/** Matches one open; the last close releases the name. */
	public void close() {
		synchronized (RecordStore.class) {
			checkOpen();

			if (--openCount == 0 && RecordStores.getOpen(name) == this) {
				RecordStores.setOpen(name, null);
			}
		}
	}

	/** The records {@code filter} accepts, sorted as {@link #enumerate} describes. */
	synchronized List<Map.Entry<Integer, byte[]>> select(Predicate<byte[]> filter, Comparator<byte[]> comparator) {
		List<Map.Entry<Integer, byte[]>> res = new ArrayList<>();

		for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
			if (filter == null || filter.test(e.getValue())) {
				res.add(new AbstractMap.SimpleImmutableEntry<>(e));
			}
		}

		if (comparator != null) {
			// stable: records the comparator ranks equal stay in id order
			res.sort((a, b) -> comparator.compare(a.getValue(), b.getValue()));
		}

		return res;
	}

	synchronized int getVersion() {
		return version;
	}

	private void checkOpen() {
		if (openCount <= 0) {
			throw new IllegalStateException("record store " + name + " is not open");
		}
	}

	private void checkRecord(int recordId) {
		checkOpen();

		if (!records.containsKey(recordId)) {
			throw new IllegalArgumentException("no record " + recordId + " in record store " + name);
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		if (data == null && numBytes == 0) {
			return new byte[0];
		}

		return Arrays.copyOfRange(data, offset, offset + numBytes);
	}

	private void changed() {
		version++;
		save();
	}

	private void load() {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			if (in.readInt() != MAGIC) {
				throw new IOException(file + " is not a record store");
			}

			nextId = in.readInt();

			for (int i = in.readInt(); i > 0; i--) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				records.put(id, data);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the whole store to a temporary file and puts that in place of the store's file. */
	private void save() {
		File folder = file.getParentFile();

		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new UncheckedIOException(new IOException("cannot create " + folder));
		}

		File tmp = new File(folder, file.getName() + ".tmp");

		try (FileOutputStream fos = new FileOutputStream(tmp)) {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos));
			out.writeInt(MAGIC);
			out.writeInt(nextId);
			out.writeInt(records.size());

			for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
				out.writeInt(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}

			out.flush();

			if (RecordStores.closing) {
				fos.getFD().sync();
			}
		} catch (IOException e) {
			tmp.delete();
			throw new UncheckedIOException(e);
		}

		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new UncheckedIOException(new IOException("cannot replace " + file));
		}
	}
}
