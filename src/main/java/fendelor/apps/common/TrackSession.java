/*
 * Recording session from AppHost.getTrack. Tracks are started, fed points and finished, and the
 * start, point and finish calls take a Consent. flushPending writes the unsaved points to the
 * file.
 */
package fendelor.apps.common;

import app.geo2.Coordinate;
import app.track3.Track;

public interface TrackSession {
    void refresh();

    void setRecording(boolean recording);

    void addTrack(Track track, boolean flag);

    void startTrack(Track track, boolean flag, Consent consent);

    void finishTrack(Track track, boolean isPause, Consent consent);

    void addPoint(Coordinate pos, Consent isReliable, String profile);

    void pause();

    Track getCurrentTrack();

    int getCount();

    void share();

    Track getLastTrack();

    void discard();

    void startFollowing();

    void upload();

    boolean isActive();

    Track getFirstTrack();

    /**
     * Writes the points recorded since the last save to the recording's file.
     */
    void flushPending();
}
