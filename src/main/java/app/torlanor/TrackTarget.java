/*
 * Holds the track an operation works on, either loaded or only named; setTrack fills in the Track
 * once it is opened.
 */
package app.torlanor;

import app.track3.Track;

public class TrackTarget {
    private Track track;
    private String trackName;

    public TrackTarget(final Track ptrack) {
	track = ptrack;
    }

    public TrackTarget(final String ptrackName) {
	trackName = ptrackName;
    }

    public Track getTrack() {
	return track;
    }

    public String getTrackName() {
	return trackName;
    }

    public String getDisplayName() {
	// Prefers the track's path; null if neither is set.
	if (track != null) {
	    return track.getPath();
	}
	return trackName;
    }

    public void setTrack(final Track ptrack) {
	track = ptrack;
    }

}
