/*
 * Reruns PoiManager clustering with the view, selections and callback that a finished PoiQueryTask
 * holds.
 */
package app.poi4;

class ClusterRefresh implements Runnable {
	final PoiQueryTask query;

	ClusterRefresh(PoiQueryTask q) {
		query = q;
	}

	public void run() {
		query.manager.updateInternalClustering(query.view, query.pois, query.index,
				query.storePois, query.callback);
	}
}
