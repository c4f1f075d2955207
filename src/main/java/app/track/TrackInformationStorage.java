/*
 * Keeps a path-keyed map of TrackInformation, filled from a binary file when constructed and
 * written back by saveIfDirty. The file holds FILE_MAGIC, FILE_VERSION and an entry count, then
 * for each entry ENTRY_MAGIC followed by the fields written by TrackInformation.writeFields.
 * getTrackInformation serves cached entries while the file's modification time still matches,
 * otherwise it reads the track again and marks the cache dirty.
 */
package app.track;

import app.io.FileJob;
import app.io.FileList.Entry;
import app.logging2.Log2;
import app.track3.Track;
import app.track3.TrackExportOptions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import lombok.SneakyThrows;

/**
 * Cache of statistics about tracks, stored in a binary file
 */
public class TrackInformationStorage {
	
	private final static int FILE_MAGIC = 0xFFAAFF;
	
	/** File format version */
	private final static int FILE_VERSION = 3;
	
	// Separate marker for each entry for sanity check
	private final static int ENTRY_MAGIC = 0xAABBCC;
	
	/**
	 * Set when getTrackInformation adds or replaces an entry; saveIfDirty writes the file only
	 * when it is true.
	 */
	private boolean dirty;
	
	private String filePath;
	
	private HashMap<String, TrackInformation> entries = new HashMap<>();
	
	public TrackInformationStorage(String filePath) {
		this.filePath = filePath;
		// Load failures are only logged, so a missing or unreadable cache file leaves the map
		// empty and every track gets read from its file.
		try {
			load();
		} catch (Exception e) {
			Log2.printError("TrackInformationStorage - loading failed!" + e.getMessage(), e);
		}
	}
	
	/**
	 * Creates metadata: loads track from file, no use of cache
	 */
	public static TrackInformation readTrackInformation(final Entry fileEntry) {
		// Any failure while opening or parsing the track is logged and reported as null instead of
		// being thrown.
		try {
			Track track = Track.open(new TrackExportOptions().setEnabled(true), fileEntry.getUrl());
			return new TrackInformation(fileEntry, track);
		} catch (Exception e) {
			Log2.error("Could not get track information for '" + fileEntry.getUrl() + "'");
			return null;
		}
	}
	
	private void load() {
		if (!FileJob.existsSimple(filePath)) return;
		new FileJob(filePath) {
			@Override
			protected void processStreams(InputStream in, OutputStream out, Object param) {
				readEntries(in);
			}
			
		}.execute();
	}
	
	@SneakyThrows
	private void readEntries(InputStream in) {
		DataInputStream is = new DataInputStream(in);
		// A wrong magic or version stops reading with no entries loaded, so all tracks are read
		// again and the next save rewrites the file in the current format.
		int magic = is.readInt();
		if (magic != FILE_MAGIC) {
			Log2.error("TrackInformationStorage FILE_MAGIC mismatch " + magic);
			return;
		}
		int version = is.readInt();
		if (version != FILE_VERSION) {
			Log2.error("TrackInformationStorage version mismatch " + version + " != " + FILE_VERSION);
			return;
		}
		int numENtries = is.readInt();
		for (int i = 0; i < numENtries; i++) {
			TrackInformation entry = readEntry(is);
			// Reading stops at the first entry with a bad marker, but the entries read before it
			// are kept.
			if (entry == null) break;
			entries.put(entry.getPath(), entry);
		}
	}

	private TrackInformation readEntry(DataInputStream is) throws IOException {
		int magic = is.readInt();
		if (magic != ENTRY_MAGIC) {
			Log2.error("TrackInformationStorage ENTRY_MAGIC mismatch " + magic);
			return null;
		}
		TrackInformation trackInformation = new TrackInformation();
		trackInformation.readFields(is);
		return trackInformation;
	}
	
	private void save() {
		// mode 3: open the file for writing
		new FileJob(filePath, 3) {
			@Override
			protected void processStreams(InputStream in, OutputStream out, Object param) {
				writeEntries(out);
			}
			
		}.execute();
	}
	
	@SneakyThrows
	private void writeEntries(OutputStream out) {
		// The layout written here must match readEntries and readEntry field for field, and
		// FILE_VERSION guards it when it changes.
		DataOutputStream os = new DataOutputStream(out);
		os.writeInt(FILE_MAGIC);
		os.writeInt(FILE_VERSION);
		os.writeInt(entries.size());
		for (TrackInformation entry : entries.values()) {
			os.writeInt(ENTRY_MAGIC);
			entry.writeFields(os);
		}
	}
	
	public TrackInformation getTrackInformation(final Entry fileEntry) {
		try {
			// The cached entry is only reused when its stored modification time equals the file
			// entry's, so an edited track file gets read again.
			TrackInformation existing = entries.get(fileEntry.getUrl());
			if (existing != null && existing.getLastModified() != fileEntry.modified){
				existing = null;
			}
			
			// If readTrackInformation returns null, calling getPath on it throws, and the catch
			// below turns that into a null result.
			if (existing == null) {
				existing = readTrackInformation(fileEntry);
				entries.put(existing.getPath(), existing);
				dirty = true;
			}
			
			return existing;
		} catch (Exception e) {
			Log2.error("Could not get track information for '" + fileEntry.getUrl() + "'");
			return null;
		}
	}

	public void saveIfDirty() {
		if (dirty) {
			try {
				save();
			} catch (Exception e) {
				Log2.printError("TrackInformationStorage - save failed " + e.getMessage(), e);
			}
		}
	}
}
