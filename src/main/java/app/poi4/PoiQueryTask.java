/*
 * Carries one online POI request from computePois to the load executor, holding the view,
 * location, categories, copied selections and callback for the reclustering that follows.
 */
package app.poi4;

import app.poi.PoiSelection;

import app.geo2.Coordinate;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.ObjectList;

import fendelor.apps.common.TrackView;

class PoiQueryTask implements Runnable {
	final PoiManager manager;
	final int index;
	final Coordinate location;
	final ObjectList categories;
	final PoiSelection storePois;
	final TrackView view;
	final PoiSelection pois;
	final PoiCallback callback;

	PoiQueryTask(PoiManager m, int idx, Coordinate loc, ObjectList cats,
	        PoiSelection storeP, TrackView v, PoiSelection p, PoiCallback cb) {
		manager = m;
		index = idx;
		location = loc;
		categories = cats;
		storePois = storeP;
		view = v;
		pois = p;
		callback = cb;
	}

	/**
	 * Loads online POIs into storePois, then queues a ClusterRefresh on the background executor. A
	 * load failure is logged, and no second delivery follows.
	 */
	public void run() {
		try {
			manager.navigationStore.loadAround(index, location, categories, storePois);
			manager.executeOn(ExecutorId.BACKGROUND, new ClusterRefresh(this));
		} catch (Exception e) {
			AppLog.logErrorTrace("getPois(1)", e);
		}
	}
}
