/*
 * Named history folder holding child entries. Two folders are equal when their non-null names
 * match, so re-adding a folder by name replaces the stored one.
 */
package app.history;

import app.core.ObjectList;

public class FolderEntry extends BaseEntry {
    private ObjectList<Entry> children = new ObjectList<>();

    private String name;

    public FolderEntry(String n) {
        name = n;
    }

    @Override
    public void mergeFrom(Entry geEntry) {
        // Appends the other folder's children, so a folder re-added under an existing name keeps
        // the old contents. Merging a folder with its own list is skipped, since that would double
        // every child.
        if (geEntry == null) return;
        if (!(geEntry instanceof FolderEntry)) return;
        FolderEntry dirEntry = (FolderEntry) geEntry;
        if (children == dirEntry.getChildren()) return;
        children.addAll(dirEntry.getChildren());
    }

    public void open() {
        // nothing to do
    }

    public String serialize() {
        return "FolderEntry" + ";" + name;
    }

    public boolean isFolder() {
        return true;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FolderEntry)) return false;
        String a = ((FolderEntry) obj).name;
        String b = name;
        if (a == null || b == null) return false;
        return a.equals(b);
    }

    public ObjectList<Entry> getChildren() {
        return children;
    }

    public void setName(String newName) {
        name = newName;
    }

    public String getName() {
        return name;
    }


    @Override
    public int hashCode() {
        return name.hashCode();
    }


}
