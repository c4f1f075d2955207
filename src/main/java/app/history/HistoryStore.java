/*
 * Keeps the history tree in memory and mirrors it to a text file in the app directory. The root
 * holds plain entries and folders, and each folder holds entries. Entries added while a folder is
 * current go into that folder. insertEntry places every entry: load calls it without saving, and
 * addEntry calls it with an immediate save. The current folder decides where clear, removeEntry,
 * getEntries and insertEntry act.
 */
package app.history;

import app.core.AppLog;
import app.core.ObjectList;
import app.core.TextUtils2;
import app.geo2.Coordinate;
import app.io.FileJob;
import app.io.LineReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import lombok.SneakyThrows;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;

/**
 * Ordered list of History items
 */
public class HistoryStore implements EntryStore {
    private FolderEntry root = new FolderEntry(StringTable.noFolderTop);
    /**
     * Moved by setCurrent, and during load set to each folder as it is read, so the lines after it
     * land in that folder.
     */
    private FolderEntry current = root; // starts at root
    private final Object lock = new Object();
    private int maxEntries = 0;
    private String fileName;
    private boolean autoSave;

    public HistoryStore(String fn, int max, boolean autoSave) {
        maxEntries = max;
        fileName = fn;
        this.autoSave = autoSave;
        load();
    }

    private void insertEntry(Entry e, boolean sync) {
        synchronized (lock) {
            e.setStore(this);
            // Folders always go under the root and other entries go to the current folder.
            // Example: re-adding an entry e equal to B in [A,B,C] merges B into e, removes B and
            // yields [e,A,C].
            ObjectList<Entry> eList = (e.isFolder() ? root : current).getChildren();
            int idx = eList.indexOf(e);
            Entry prev = idx >= 0 ? eList.elementAt(idx) : null;
            e.mergeFrom(prev);
            eList.removeObject(e);
            // Newest first; entries read from the file (not saved) keep the file's order. When the
            // list passes maxEntries, the oldest at the bottom is dropped. Zero or less means no
            // limit.
            eList.insert(e, sync ? 0 : eList.size());
            // Example with maxEntries 3: adding D to [A,B,C] gives [D,A,B,C], then C is dropped,
            // leaving [D,A,B].
            if (maxEntries > 0 && eList.size() > maxEntries)
                eList.removeAt(eList.size() - 1); // remove bottom of list
            if (sync) save();
        }
    }

    private Entry parseEntry(String str) {
        // Lines look like type;rest. Path and folder types keep everything after the first ';'.
        // Locations split into at most three parts, so a name may itself contain ';'. Unknown
        // types give null, and that line is skipped.
        String p[] = TextUtils2.split(str, ';', 3);
        String type = p[0];
        if (type.equals("TourEntry")) return new TourEntry(str.substring(str.indexOf(';') + 1));
        if (type.equals("TrackEntry")) return new TrackEntry(str.substring(str.indexOf(';') + 1));
        if (type.equals("LocationEntry")) return new LocationEntry(p[2], new Coordinate(p[1]));
        if (type.equals("LastLocationEntry")) return new LastLocationEntry(p[2], new Coordinate(p[1]));
        if (type.equals("FolderEntry")) return new FolderEntry(str.substring(str.indexOf(';') + 1));
        return null;
    }

    private String historyFilePath() {
        return FileJob.joinPath(AppContext.getApplication().getDirectory("app"), fileName);
    }

    private void load() { // this is at startup
        try {
            String path = historyFilePath();
            if (!FileJob.isExisting(path)) return;
            long size = FileJob.fileSize(path);
            // 1024 << 10 is 1,048,576 bytes; a larger file is deleted and the history starts
            // empty.
            if (size > (1024 << 10)) { // > 1MB
                AppLog.logErrorLine("HistoryFile oversize: " + size + "file: " + path);
                FileJob.deleteIfExists(path);
                return;
            }
            FileJob job = new FileJob(path, 1) {
                @SneakyThrows
                protected void processStreams(InputStream in, OutputStream out, Object ctx) {
                    LineReader lr = new LineReader(in);
                    String line;
                    while ((line = lr.readLine()) != null) {
                        Entry e = parseEntry(line);
                        if (e != null) {
                            // The file lists each folder line followed by its entries, so current
                            // follows the last folder read and the entries after it are inserted
                            // into that folder.
                            if (e.isFolder()) setCurrent(root);
                            insertEntry(e, false);
                            if (e.isFolder()) current = (FolderEntry) e;
                        }
                    }
                }
            };
            job.execute();
            current = root; // back to root after loading
        } catch (Exception e) {
            AppLog.logErrorTrace("load History failed!", e);
        }
    }

    private void save() {
        try {
            String path = historyFilePath();
            FileJob job = new FileJob(path, 3) {
                @SneakyThrows
                protected void processStreams(InputStream in, OutputStream out, Object ctx) {
                    // Root entries are written first and folders after, each folder line followed
                    // by its children. load relies on this order to rebuild the nesting.
                    PrintStream ps = new PrintStream(out, true, "ISO-8859-1");
                    for (Entry entry : root.getChildren()) {
                        if (entry instanceof FolderEntry) continue;
                        ps.println(entry.serialize());
                    }
                    for (Entry entry : root.getChildren()) {
                        if (!(entry instanceof FolderEntry)) continue;
                        FolderEntry fEntry = (FolderEntry) entry;
                        ps.println(entry.serialize());
                        for (Entry chEntry : fEntry.getChildren()) {
                            ps.println(chEntry.serialize());
                        }
                    }
                    ps.flush();
                }
            };
            job.execute();
        } catch (Exception e) {
            AppLog.logErrorTrace("save History failed!", e);
        }
    }

    public void clear() {
        synchronized (lock) {
            // Only the current folder is emptied. At the root this also drops every folder, and
            // with it their entries from the saved file.
            current.getChildren().clearFast();
            save();
        }
    }

    public void removeEntry(Entry e) {
        synchronized (lock) {
            // Removes from the current folder only. Removing a folder at the root leaves its
            // children out of the saved file.
            current.getChildren().removeObject(e);
            save();
        }
    }

    public void addEntry(Entry e) {
        insertEntry(e, true);
    }

    public void recordEntry(Entry e) {
        if (autoSave) addEntry(e);
    }

    public Entry[] getEntries() {
        synchronized (lock) {
            ObjectList<Entry> children = current.getChildren();
            Entry[] res = (Entry[]) children.toArray(new Entry[children.size()]);
            return res;
        }
    }

    public FolderEntry getRoot() {
        return root;
    }

    public FolderEntry[] getFolders() {
        ObjectList<FolderEntry> folders = new ObjectList<FolderEntry>();
        for (Entry entry : root.getChildren()) {
            if (entry.isFolder())
                folders.add((FolderEntry) entry);
        }
        FolderEntry[] res = (FolderEntry[]) folders.toArray(new FolderEntry[folders.size()]);
        return res;
    }

    public FolderEntry getCurrent() {
        return current;
    }

    public void setCurrent(FolderEntry entry) {
        // A folder not yet under the root is added first, which also saves the file; the root
        // itself is never added.
        if (entry != root && !root.getChildren().contains(entry)) addEntry(entry);
        current = entry;
    }


}
