/*
 * Shared base for history entries: keeps the owning store, merges nothing, never a folder.
 */
package app.history;

public abstract class BaseEntry implements Entry {
    protected EntryStore store;

    public void mergeFrom(Entry entry) {
    }

    public boolean isFolder() {
        return false;
    }

    public void setStore(EntryStore store) {
        this.store = store;
    }
}
