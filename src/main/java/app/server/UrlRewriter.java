package app.server;

/**
 * Rewrites tile urls to the local layer paths
 * used inside the package files.
 */

public class UrlRewriter {

	public static UrlRewriter DEFAULT = new UrlRewriter();

	private final RewriteRule[] rules = new RewriteRule[]{
			new RewriteRule(".pbf", null, "/vector/", "/vector"),
			new RewriteRule(".pbf", null, "/vector_ov/", "/vector_ov"),
			new RewriteRule(".pbf", null, "/contours/", "/contours"),

			new RewriteRule(".png", null, "/relief/", "/relief"),
			new RewriteRule(".png", null, "/hillshade/", "/hillshade"),
			new RewriteRule(".jpg", ".png", "/raster/", "/raster")
	};

	public String rewrite(String url) {
		TileCoord tc = TileCoord.parse(url);
		if (tc == null) {
			return url;
		}
		for (RewriteRule r : rules) {
			String rewritten = r.apply(url, tc);
			if (rewritten != null) {
				return rewritten;
			}
		}
		return url;
	}

	static class RewriteRule {
		// internal extension
		private final String extension;
		// external alternative
		private final String altExtension;
		// leading path
		private final String pathMarker;
		// local target directory
		private final String targetDir;

		public RewriteRule(String extension, String altExtension, String pathMarker, String targetDir) {
			this.extension = extension;
			this.altExtension = altExtension;
			this.pathMarker = pathMarker;
			this.targetDir = targetDir;
		}

		/**
		 * Check if url contains a path marker
		 * and rewrites it to local if the extension matches.
		 */
		public String apply(String url, TileCoord tc) {
			if ((url == null) || !url.contains(pathMarker)) {
				return null;
			}
			if (url.contains(extension)) {
				return targetDir + "/" + tc.getTileZ() + "/" + tc.getTileX() + "/"
						+ tc.getTileY() + extension;
			}
			if (altExtension != null && url.contains(altExtension)) {
				return targetDir + "/" + tc.getTileZ() + "/" + tc.getTileX() + "/" + tc.getTileY()
						+ altExtension;
			}
			return null;
		}
	}
}
