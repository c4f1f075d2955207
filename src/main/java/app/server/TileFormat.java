/*
 * Classifies a URL by extension, ignoring query and case, as JSON, PBF or OTHER. Each kind carries
 * a cache lifetime in days and a gzip flag. Only JSON has a nonzero lifetime (5 days) and the gzip
 * flag set.
 */
package app.server;

import app.core.TextUtils2;

public class TileFormat {
	/**
	 * A lifetime of 0 means cached copies never go stale in HttpWorker.needsUpdate.
	 */
	public static final TileFormat OTHER = new TileFormat(0, false);
	public static final TileFormat PBF = new TileFormat(0, true);
	public static final TileFormat JSON = new TileFormat(5, false).setGzip(true);

	private int maxAgeDays;
	private boolean gzip;
	private boolean compressible;

	private TileFormat(int maxDays, boolean compressible) {
		this.maxAgeDays = maxDays;
		this.compressible = compressible;
	}

	/**
	 * Never returns null; for example, "A/B.JSON?x=1" is JSON and "a/b.png" is OTHER.
	 */
	public static TileFormat fromFileName(String url) {
		url = TextUtils2.stripQuery(url).toLowerCase();
		if (url.endsWith(".json")) {
			return TileFormat.JSON;
		} else if (url.endsWith(".pbf")) {
			return TileFormat.PBF;
		} else {
			return OTHER;
		}
	}

	public int getMaxAgeDays() {
		return maxAgeDays;
	}

	public boolean isGzip() {
		return gzip;
	}

	public TileFormat setGzip(boolean gzip) {
		this.gzip = gzip;
		return this;
	}
}
