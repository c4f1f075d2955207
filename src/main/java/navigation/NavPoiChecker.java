/*
 * Decides on each valid GPS fix which navigation POI to announce, using the POI list last passed
 * to deliver. It keeps at most one PoiPanel and hands every panel call to AppController.runOnUi,
 * closing or replacing the panel when the chosen POI changes. Opening a panel also plays the root
 * point's data, if any, and brings the application to the front.
 */
package navigation;

import app.poi.Poi;
import app.poi.PoiSelection;

import app.core.ObjectList;
import app.core.AppLog;

import app.navigation.NavFactory;
import app.navigation.ArrivalState;

import app.geo2.Coordinate;
import app.geo2.FixListener;
import app.geo2.GpsFix;
import app.geo2.Tracker;

import app.poi4.PoiCallback;

import app.ui3.AppController;

import fendelor.apps.common.AppContext;

public class NavPoiChecker implements PoiCallback, FixListener {

	private PoiPanel panel;

	private ObjectList<Poi> pois;
	
	/**
	 * A null list closes any open panel. Among POIs whose details report an arrival state, the
	 * closest one in range wins; failing that, the POI already shown is kept while it reports
	 * approaching. For example, with the shown POI 80 m away, approaching, and no POI in range,
	 * the panel stays and its distance updates to 80.
	 */
	private void checkNavPois(final Coordinate position, ObjectList<Poi> pois) {
		try {
			if (pois == null) {
				if (this.panel != null) {
					final PoiPanel panel = this.panel;
					AppController.runOnUi(new Runnable() { public void run() {
						panel.close();
					}});
					this.panel = null;
				}
				return;
			}

			NavFactory poi = null;

			double minDist = Double.MAX_VALUE;
			NavFactory poiFound = null;
			double foundDist = Double.MAX_VALUE;
			NavFactory nearestPoi = null;

			// Ermittle den eigene nächsten POI:
			for(Poi p : pois) {
				poi = p.getDetails();
				if (poi == null)
					continue;

				ArrivalState pointMatch = poi.checkArrival(position);
				if (pointMatch == null)
					continue;
				boolean found = pointMatch.isWithinRange();
				double dist = pointMatch.distance();

				if (found && dist < minDist) {
					minDist = dist;
					nearestPoi = poi;
				} else if (poi.equals(this.panel != null ? this.panel.getPoi() : null)) {
					poiFound = pointMatch.isApproaching() ? poi : null;
					foundDist = dist;
				}
			}

			if (nearestPoi == null && poiFound != null) {
				nearestPoi = poiFound;
				minDist = foundDist;
			}

			// POI-Popup in Abhängigkeit zum nächstgelegenen POI schliessen/öffnen:
			if (this.panel != null) {
				if (nearestPoi != null && nearestPoi.equals(this.panel.getPoi())) { // Anzeige aktualisieren.
					final PoiPanel panel = this.panel;
					final double dist = minDist;
					AppController.runOnUi(new Runnable() { public void run() {
						panel.updateDistance(dist);
					}});
					return;
				}
				final PoiPanel panel = this.panel;
				AppController.runOnUi(new Runnable() { public void run() {
					panel.close();
				}});
				this.panel = null;
			}

			if (nearestPoi != null) {
				if (nearestPoi.getRootPoint().getData() != null) {
					nearestPoi.getRootPoint().getData().play();
				}

				final PoiPanel newPanel = this.panel = new PoiPanel(nearestPoi);
				final double distance = minDist;
				AppController.runOnUi(new Runnable() { public void run() {
					AppContext.getApplication().bringToFront();
					newPanel.show();
					// The field is read when the runnable runs, so this updates whatever panel is
					// current at that moment.
					if (NavPoiChecker.this.panel != null)
						NavPoiChecker.this.panel.updateDistance(distance);
				}});
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("checkNavPois " + e.getMessage(), e);
		}
	}

	@Override
	public void deliver(PoiSelection data) {
		this.pois = data.getPois();
	}

	@Override
	public void onFix(Tracker sender, GpsFix fix) {
		if (fix != null) {
			Coordinate dashboardPosition = fix.getLocation();
			if (dashboardPosition.isValid()) {
				checkNavPois(dashboardPosition, this.pois);
			}
		}
	}

	@Override
	public int getInterval() {
		return 5;
	}

}
