/*
 * Contract for a cache that loads bytes by path and URL.
 */
package app.io;

public interface CacheStore {
    byte[] load(String path, String url, int version, StatusHolder status);

    boolean contains(String path);

    boolean isAvailable();

    boolean canFetch(String path, String url);
}
