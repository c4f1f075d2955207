/*
 * Single track file in the history, compared by path with any '#' part ignored, so variants of one
 * file count as one entry.
 */
package app.history;

import app.io.FileJob;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.ui3.AppActions;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Consent;

/**
 * History entry for a single track file
 */
public class TrackEntry extends BaseEntry {
    private String path;

    public TrackEntry(String n) {
        path = n;
    }

    /**
     * When '#' comes after index 0, the text from '#' on is replaced by FileJob.extension of the
     * full path. A '#' at the very start, or no '#', leaves the path unchanged.
     */
    private static String stripFragment(String p) {
        int x = p.indexOf('#');
        if (x > 0) {
            String fragment = FileJob.extension(p);
            p = p.substring(0, x) + fragment;
        }
        return p;
    }

    public void open() {
        if (!FileJob.isExisting(path)) {
            AppActions.showMessage(StringTable.information, StringTable.fileNotPresent);
        }
        Track track = Track.open(TrackErrorConfig.getInstance().createSettings(), path);
        AppContext.getApplication().getTrack().finishTrack(track, false, Consent.ALLOWED);
    }

    public String serialize() {
        return "TrackEntry" + ";" + path;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TrackEntry)) return false;
        String a = ((TrackEntry) obj).path;
        String b = path;
        // A null path on either side makes the entries unequal, even when both are null.
        if (a == null || b == null) return false;
        return stripFragment(b).equals(stripFragment(a));
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        // A null path gives a null name, and FolderBrowserForm skips such entries when listing.
        return path != null ? FileJob.fileName(path) : null;
    }

    @Override
    public int hashCode() {
        // Hashes the path with the '#' part removed, matching equals.
        return stripFragment(path).hashCode();
    }


}
