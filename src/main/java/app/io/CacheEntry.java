package app.io;

import app.core.ConfigTable;

import java.io.InputStream;

/**
 * Represents a cache entry containing cached data and metadata.
 */
public interface CacheEntry {
    String getKey();

    long getSize();

    /**
     * Fills this entry from the stream and returns whether that succeeded.
     */
    boolean readFrom(InputStream in);

    ConfigTable getHeaders();

    /**
     * Returns the cached data as a byte array.
     *
     * @return The raw data stored in the cache.
     */
    byte[] getData();

    String getMimeType();

    long getExpiry();
}
