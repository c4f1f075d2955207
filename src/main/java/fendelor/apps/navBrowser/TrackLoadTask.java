/*
 * Opens the map chosen in a MapOpenCallback, then starts that callback's track on it, with a
 * loading ticker shown from onInit until onComplete. The map is centered on the descriptor's
 * point, or else on the track's first point. When that center is a TrackPoint it becomes the
 * track's tail, which startTrack uses as the map center.
 */
package fendelor.apps.navBrowser;

import app.core.Task;
import app.core.AppLog;

import app.maps2.TileRequest;

import app.atlas.MapDescriptor2;

import app.geo2.Coordinate;

import shared.onyx.lang.StringTable;

import app.track3.TrackPoint;

import app.map4.MapView;

import app.ui3.AppController;

class TrackLoadTask extends Task {

	private final MapDescriptor2 descriptor;
	private final MapOpenCallback owner;
	TrackLoadTask(MapOpenCallback c, MapDescriptor2 selected) {
		owner = c;
		descriptor = selected;
	}

    @Override
    public void onInit() {
    	AppController.setTicker(true, StringTable.loadingTrack);

        // use the map's center, otherwise the first track point
        Coordinate c = descriptor.point;
        if (null == c) {
            c = owner.track.getPoint(0);
        } // endif no map center set

        if (c instanceof TrackPoint) {
            owner.track.tail = (TrackPoint) c;
        }

        // Only a different map is opened; when the chosen map is already shown, the track starts
        // on it directly.
        if (NavBrowser.instance.currentMap.getDescriptor() != descriptor) {
            owner.callbackOwner.openMap(descriptor, TileRequest.wrap(c),
                            MapView.MapType.MAP_TYPE_2D);
        } // endif another map is shown

        owner.callbackOwner.startTrack(owner.track, owner.flag, owner.callback);
    }

    @Override
    public void onComplete() {
    	AppController.setTicker(false, StringTable.loadingTrack);
        if (error != null) {
            error.printStackTrace();
            AppLog.logError(StringTable.mapOpenFailed, error);
        }
    }

}
