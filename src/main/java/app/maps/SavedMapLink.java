/*
 * Stores a map's source URL and optional display name as a small properties file, which later
 * identifies an unfinished download. save writes the file and remembers its location so that
 * deleteSaved can remove it. load reads such a file back into the source and display name.
 */
package app.maps;

import app.core.ConfigTable;

import app.io.FileJob;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 *  SavedMapLink - to store map url link
 */
public class SavedMapLink {
    private MapUrl source;
    private String displayName;
    /**
     * Set only by save; deleteSaved needs it.
     */
    private String savedUrl;

    final String originalUrlKey = "originalUrl";
    final String displayNameKey = "displayName";

    public SavedMapLink(MapUrl source) {
        this.source= source;
    }

    public SavedMapLink() {
    }

    public void deleteSaved() {
        // Throws when save has not run on this instance, since no file location is known.
        if(this.savedUrl==null)throw new RuntimeException("this.lastSavedUrl==null!");
        FileJob.delete(this.savedUrl);
    }

    public String getDisplayName() {
        return displayName;
    }

    public MapUrl getSource() {
        return this.source;
    }

    public SavedMapLink load(String url) {
        final ConfigTable table=new ConfigTable();
        new FileJob(url) {
            protected void processStreams(InputStream inputStream, OutputStream outputStream, Object tag) {
               table.load(inputStream);
            }
        }.execute();
        // Both values come from the keys that save writes.
        this.source=new MapUrl(table.getString(originalUrlKey));
        this.displayName=table.getString(displayNameKey);
        return this;
    }

    /**
     * Records url so deleteSaved can remove the same file later. The display name is written only
     * when set, so load may read it back as absent.
     */
    public SavedMapLink save(final String url) {
        this.savedUrl=url;
        final ConfigTable table=new ConfigTable();
            table.put(originalUrlKey,source.getUrl());
            if(displayName!=null){
                table.put(displayNameKey,displayName);
            }
        new FileJob(url, 3) {
            protected void processStreams(InputStream inputStream, OutputStream outputStream, Object tag) {
                try {
                    // The table is printed as ISO-8859-1 text, with autoflush enabled on the
                    // PrintStream.
                    table.printTo(new PrintStream(outputStream, true, "ISO-8859-1"));
                } catch (Throwable t) {
                    // Any throwable, checked ones included, leaves processStreams unchanged
                    // through sneakyThrow.
                    throw sneakyThrow(t);
                }
            }
        }.execute();
        return this;
    }

    public SavedMapLink setDisplayName(String displayName) {
        this.displayName=displayName;
        return this;
    }

    // rethrows checked exceptions unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no ClassCastException occurs; the RuntimeException return
        // type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
