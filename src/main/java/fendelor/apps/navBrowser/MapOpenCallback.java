/*
 * A map-selection screen that carries a track. When the user picks a candidate map, it hands both
 * the track and the map to a TrackLoadTask on the default executor. Picking no map only closes the
 * open dialogs. NavBrowser.finishTrack creates it, and TrackLoadTask reads its fields to open the
 * map and start the track.
 */
package fendelor.apps.navBrowser;

import app.core.AppLog;
import app.core.TaskExecutor;

import app.atlas.MapDescriptor2;

import app.maps2.MapSelectScreen;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.Consent;

import app.ui3.AppController;

class MapOpenCallback extends MapSelectScreen {

	final app.track3.Track track;
	final NavBrowser browser;
	final Consent callback;
	final NavBrowser callbackOwner;
    final boolean flag;

	MapOpenCallback(NavBrowser browser, app.track3.Track selectedTrack, NavBrowser self,
			boolean as, Consent c) {
		this.browser = browser;
		track = selectedTrack;
		callbackOwner = self;
		flag = as;
		callback = c;
	}

    @Override
    public void onCandidateSelected(int contexHash,
                    MapDescriptor2 mapdescriptor) {
        try {
            if (mapdescriptor != null) {
            	// The map is opened and the track started inside TrackLoadTask.onInit, not on this
            	// callback's thread.
            	TaskExecutor.runDefault(new TrackLoadTask(this, mapdescriptor));
            } else {
                dismiss();
            }
        } catch (Exception e) {
            AppLog.logError(StringTable.mapOpenFailed, e);
        }
    }

    public void dismiss() {
        AppController.getPlatform().getDisplayable().dismissDialogs();
    }
}
