package app.io;

/**
 * Abstraction of an object used to rewrite URL strings.
 */
public interface UrlRewriter {
    /**
     * Returns the rewritten form of the given URL string.
     */
    String rewrite(String url);
}
