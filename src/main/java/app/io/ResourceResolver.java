package app.io;

/**
 * Resolves a path through an optional rewriter.
 */
public class ResourceResolver {
	/**
	 * Returns the path as the mapping rewrites it, or null when there is no mapping.
	 */
	public static String resolve(UrlRewriter mapping, String path) {
		if (mapping == null) {
			return null;
		}
		return mapping.rewrite(path);
	}
}
