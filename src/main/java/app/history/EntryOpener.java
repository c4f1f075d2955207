/*
 * Turns a picked place, track or tour into a history entry and files it in a folder the user
 * chooses. openPlace and openTrack pick the entry type, and openEntry queues moveToFolder with
 * callSerially. moveToFolder shows the folder picker. It makes the chosen folder current before
 * adding the entry, so the store is still pointed at that folder afterwards.
 */
package app.history;

import app.core.AppLog;
import app.poi.Poi;
import app.track3.NavTrackPoint;
import app.track3.Track;
import app.track3.TrackUtils;
import app.tour2.TrackInfo;

import javax.microedition.lcdui.DisplayManager;

import shared.onyx.lang.StringTable;

/**
 * Adds places, tracks and tours to a history folder chosen by the user
 */
public class EntryOpener {
    private EntryStore store;

    public EntryOpener(EntryStore store) {
        this.store = store;
    }

    /**
     * A null folder from the picker only logs a notice, and the entry is not stored.
     */
    private void moveToFolder(final Entry entry) {
        (new FolderPickerForm(store) {
            protected void onFolderChosen(FolderEntry folder) {
                if (null != folder) {
                    store.setCurrent(folder);
                    store.addEntry(entry);
                } else {
                    AppLog.logNotice(StringTable.err0184FavoritesFolder);
                }
            }
        }).showEffect(null);
    }

    public void openPlace(Poi place) {
        // A track point that belongs to a track files its whole track instead of the single point.
        if (place instanceof NavTrackPoint) {
            NavTrackPoint tPoint = (NavTrackPoint) place;
            if (tPoint.getOwner() != null) {
                openTrack((Track) tPoint.getOwner());
                return;
            }
        }
        // Places carrying TrackInfo data are filed as tours; any other place becomes a
        // name-plus-coordinate location.
        if (null != place.getData() && place.getData() instanceof TrackInfo)
            openTour((TrackInfo) (place.getData()));
        else
            openEntry(new LocationEntry(place.getName(), place.getLocation().getCoordinate()));
    }

    /**
     * Defers the picker to the UI thread via d(Runnable), so this may be called from any thread.
     */
    public void openEntry(final Entry entry) {
        DisplayManager display = DisplayManager.getDisplay(null);
        display.callSerially(new Runnable() {
            public void run() {
                moveToFolder(entry);
            }
        });
    }

    public void openTrack(Track trk) {
        // Tracks with a document are filed as tours of their directory, others by their file path.
        if (TrackUtils.hasDocument(trk))
            openTour(new TrackInfo(trk.getDirectory()));
        else
            openEntry(new TrackEntry(trk.getPath()));
    }

    public void openTour(TrackInfo info) {
        openEntry(new TourEntry(info.filePath));
    }


}
