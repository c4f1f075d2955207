/*
 * Describes a folder as a resource whose URL is its absolute path with a trailing slash and whose
 * id is "ID" followed by Identifiers.fromString of the path.
 */
package app.storage;

import java.io.File;

import ident.Identifiers;
import app.io.EntryType;
import app.io.Resource;

class FolderSource
implements Resource {
    private final File folder;
    private final EntryType type;
    private final String id;

    public FolderSource(File f) {
        // Without an explicit type the folder is marked TYPE_UNKNOWN.
        this(f, EntryType.TYPE_UNKNOWN);
    }

    public FolderSource(File f, EntryType type) {
        this.folder = f;
        this.type = type;
        this.id = "ID" + Identifiers.fromString(f.getPath());
    }

    public String getId() {
        return this.id;
    }

    @Override
    public EntryType getType() {
        return this.type;
    }

    @Override
    public String getUrl() {
        return this.folder.getAbsolutePath() + "/";
    }

    @Override
    public String toString() {
        return this.getUrl();
    }
}
