package app.history;

/**
 * History tree entry: a location, tour, track or folder
 */
public interface Entry {
    /**
     * Called with the equal entry already stored, or null if there is none.
     */
    public void mergeFrom(Entry entry);

    public void open();

    public void setStore(EntryStore store);

    /**
     * Output must be one line of the form type;fields that the store's parser can read back.
     */
    public String serialize();

    public boolean isFolder();

    public String getName();

}
