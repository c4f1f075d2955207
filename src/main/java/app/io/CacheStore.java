package app.io;

public interface CacheStore {
    /**
     * Loads data by two string keys, an int and options.
     */
    byte[] load(String p0, String p1, int p2, StatusHolder p3);

    boolean contains(String p0);

    boolean isAvailable();

    boolean update(String p0, String p1);
}
