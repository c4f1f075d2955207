package fendelor.apps.navBrowser;

import app.core.AppLog;
import app.core.TaskExecutor;

import mapdesc.MapDescriptor;

import mapui.MapChooser;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.MoveMode;

import gui.ScreenManager;

/**
 * Map search result handler for openTrackOnMap; holds the track and open options for
 * TrackLoadTask.
 */
class MapOpenCallback extends MapChooser {

	final app.track3.Track track;
	final NavBrowser browser;
	final MoveMode callback;
	final NavBrowser callbackOwner;
    final boolean flag;

	MapOpenCallback(NavBrowser browser, app.track3.Track selectedTrack, NavBrowser self,
			boolean as, MoveMode c) {
		this.browser = browser;
		track = selectedTrack;
		callbackOwner = self;
		flag = as;
		callback = c;
	}

    @Override
    public void onMapFound(int contexHash,
                    MapDescriptor mapdescriptor) {
        try {
            // No matching map just closes the chooser dialog.
            if (mapdescriptor != null) {
            	TaskExecutor.runDefault(new TrackLoadTask(this, mapdescriptor));
            } else {
                dismiss();
            }
        } catch (Exception e) {
            AppLog.logError(StringTable.mapSearchFailed, e);
        }
    }

    public void dismiss() {
        ScreenManager.closeDialog();
    }
}
