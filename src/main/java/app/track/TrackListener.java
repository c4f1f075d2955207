package app.track;

import sorting.NamedItem;

/**
 * Callbacks to announce new tracks
 * @see TrackLoader#load(TrackListener)
 */
public interface TrackListener {
	/**
	 * Per group, TrackLoader calls onGroupStarted, then onGroupSummary, then this once for each
	 * track of that group.
	 */
	void onTrackAdded(TrackInformation track);
	void onLoadStarted();
	void onLoadFinished();
	/**
	 * For example the day header
	 */
	void onGroupSummary(NamedItem group, NamedItem item, TrackInformation data);
	
	/**
	 * E.g. day
	 */
	void onGroupStarted(NamedItem group);
}
