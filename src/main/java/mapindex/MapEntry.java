package mapindex;

/**
 * A map listed in the map catalog: its key and the time its file was last changed.
 */
public class MapEntry {
    private final String key;
    private final long modified;

    public MapEntry(String key, long modified) {
        this.key = key;
        this.modified = modified;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the last-modified time of the map's file in milliseconds, 0 when unknown
     */
    public long getModified() {
        return modified;
    }
}
