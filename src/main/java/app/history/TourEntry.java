/*
 * Tour directory in the history. Opening it resolves the stored path, opens the tour.trk file
 * inside it and hands the track to the application's track handler. Two tour entries are equal
 * only when their paths match exactly.
 */
package app.history;

import app.io.FileJob;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.tour2.TrackInfo;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Consent;

/**
 * History entry for a tour / track directory
 */
public class TourEntry extends BaseEntry {
    private String path;

    public TourEntry(String n) {
        path = n;
    }

    public void open() {
        String actual = path;
        // A path that does not exist as given is taken as relative to the tours directory.
        if (!FileJob.existsSimple(path)) {
            actual = FileJob.joinPath(AppContext.getApplication().getDirectory("touren"), path);
        }
        // Example: for "a/b.pk/x" the index is 3, so the substring is "a/b.pk".
        int x = actual.indexOf(".pk"); // keep the path up to the .pk extension
        TrackInfo entry = new TrackInfo(actual.substring(0, x + 3), "");
        String d = actual;
        d += "/tour.trk";
        Track track = Track.open(TrackErrorConfig.getInstance().withFlags(false, true), d);
        track.setDisplayName(entry.trackId);
        AppContext.getApplication().getTrack().finishTrack(track, true, Consent.ALLOWED);
    }

    public String serialize() {
        return "TourEntry" + ";" + path;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TourEntry)) return false;
        String a = ((TourEntry) obj).path;
        return path.equals(a);
    }

    public TrackInfo getTrackInfo() {
        return new TrackInfo(path);
    }

    public String getName() {
        return getTrackInfo().trackId;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

}
