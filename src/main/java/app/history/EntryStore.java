/*
 * Contract for a tree of history entries with a root, its folders and a selectable current folder.
 */
package app.history;

/**
 * Entries tree store.
 */
public interface EntryStore {
    void clear();

    void removeEntry(Entry e);

    void addEntry(Entry e);

    void recordEntry(Entry e);

    Entry[] getEntries();

    FolderEntry getRoot();

    FolderEntry[] getFolders();

    FolderEntry getCurrent();

    void setCurrent(FolderEntry entry);
}
