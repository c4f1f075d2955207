/*
 * Decides whether a track gets point filtering: it must have no document, not be buffered or
 * unfiltered, and hold more than one point, and the filter must be ALLOW; DENY rejects all.
 */
package app.track3;

public final class PointFilter {
	private boolean enabled;
	public static final PointFilter ALLOW = new PointFilter(true);
	public static final PointFilter DENY = new PointFilter(false);

	private PointFilter(boolean allowAll) {
		this.enabled = allowAll;
	}

	public boolean accepts(Track trk) {
		if (TrackUtils.hasDocument(trk)) {
			return false;
		}
		return isAllowed(trk);
	}

	public boolean isAllowed(Track trk) {
		return !trk.buffered &&
				!trk.unfiltered &&
				!trk.hasSinglePoint() &&
				!trk.isEmpty() &&
				enabled;
	}
}
