package fendelor.apps.navBrowser;

import app.core.Task;
import app.core.AppLog;

import mapui.ViewState;

import mapdesc.MapDescriptor;

import geo.Location;

import shared.onyx.lang.StringTable;

import track.Waypoint;

import app.map4.MapView;

import gui.ScreenManager;

/**
 * Opens the found map, if it is not already shown, centered on the map center or the first track
 * point, then opens the track on it.
 */
class TrackLoadTask extends Task {

	private final MapDescriptor descriptor;
	private final MapOpenCallback owner;
	TrackLoadTask(MapOpenCallback c, MapDescriptor selected) {
		owner = c;
		descriptor = selected;
	}

    @Override
    public void onInit() {
    	ScreenManager.showBusy(true, StringTable.loadingMap);

        // use the map's center, otherwise the first track point
        Location c = descriptor.center;
        if (null == c) {
            c = owner.track.getPoint(0);
        } // endif no map center set

        // A waypoint center is kept for openTrack to focus on.
        if (c instanceof Waypoint) {
            owner.track.center = (Waypoint) c;
        }

        if (NavBrowser.instance.currentMap.getOpenMap() != descriptor) {
            owner.callbackOwner.openMap(descriptor, ViewState.at(c),
                            MapView.MapType.MAP_TYPE_2D);
        } // endif another map is shown

        owner.callbackOwner.openTrack(owner.track, owner.flag, owner.callback);
    }

    @Override
    public void onComplete() {
    	ScreenManager.showBusy(false, StringTable.loadingMap);
        if (error != null) {
            error.printStackTrace();
            AppLog.logError(StringTable.mapSearchFailed, error);
        }
    }

}
