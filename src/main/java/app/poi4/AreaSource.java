/*
 * Base for providers that load points within a square area around a coordinate and report when a
 * new load is due. computeBox sizes the area from the track view's scale and records the center,
 * margin and scale it used. needsReload later compares positions against that center and margin,
 * or reports a pending change. loadAround clears the changed flag, builds the box and passes it to
 * the subclass's load.
 */
package app.poi4;

import app.core.MathUtil;
import app.core.ObjectList;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.poi.PoiSelection;

import javax.microedition.midlet.MIDlet;

import waypoint.Provider;

import fendelor.apps.common.AppContext;

public abstract class AreaSource extends Provider {

	private boolean changed = false;
	/**
	 * Distance a position may move from the recorded center before a reload is due; each
	 * successful computeBox call replaces it.
	 */
	private int margin = 2000;

	private Coordinate center;
	private double scale;

	protected AreaSource(String title) {
		super(title);
	}


	/**
	 * A missing center or position counts as moved, so a reload is requested until computeBox has
	 * run once.
	 */
	private boolean isMovedBeyondMargin(Coordinate coord) {
		return (center==null || coord==null || (int)coord.distanceTo(center)>=margin);
	}

	protected BoundingBox computeBox(Coordinate coord) {
		if(coord==null)
			return null;
		double castFactor = 0.009259259258;
		double lonFactor = castFactor / Math.cos(Math.max(0.001, Math.abs(coord.getLatitude())*Math.PI/180));
		
		// Returns null without touching center, margin or scale when no application or track view
		// exists.
		if(AppContext.getApplication()==null || AppContext.getApplication().getTrackView()==null)
			return null;
		float trackScale = AppContext.getApplication().getTrackView().getScale();
		double maxDiameter = MathUtil.max(MIDlet.getPortraitWidth(), MIDlet.getPortraitHeight())*trackScale;
		this.center = coord;
		// Example: a 480x800 portrait screen at scale 2 gives maxDiameter 1600, margin 400 and
		// radius 2000; the int cast applies before the division by 4.
		this.margin = (int)maxDiameter/4;
		this.scale = trackScale;
		
		double radiusMeter = maxDiameter+margin;
		// The floor keeps latDiff at least castFactor even when zoomed far in.
		if(radiusMeter<1000)
			radiusMeter = 1000;
		double latDiff = castFactor*radiusMeter/1000;
		double lonDiff = radiusMeter*lonFactor/1000;
		double lat0 = clampLatitude(coord.getLatitude()-latDiff);
		double lon0 = clampLongitude(coord.getLongitude()-lonDiff);
		double lat1 = clampLatitude(coord.getLatitude()+latDiff);
		double lon1 = clampLongitude(coord.getLongitude()+lonDiff);
		
		BoundingBox bbox = new BoundingBox(lon0, lat0, lon1, lat1);
		return bbox;
	}
	
	public double getScale() {
		return this.scale;
	}


	public abstract void load(BoundingBox bbox, ObjectList<Integer> categories, int clusterLevel, PoiSelection selection) throws Exception;
	
	
	/**
	 * Computes the area around the coordinate and loads the items within it into the selection.
	 * @return false if no area could be computed, true otherwise
	 */
	public synchronized boolean loadAround(int clusterLevel, Coordinate coord, ObjectList<Integer> categories, PoiSelection selection) throws Exception {
		setChanged(false);
		BoundingBox bbox = computeBox(coord);
		if(bbox==null) {
			return false;
		} else { 
			load(bbox, categories, clusterLevel, selection);
			return true;
		}
	}
	
	public double clampLatitude(double latitude) {
		return latitude<-89.9? -89.9 : latitude>89.9? 89.9 : latitude;
	}
	
	public double clampLongitude(double longitude) {
		return longitude<-179.9? -179.9 : longitude>179.9? 179.9 : longitude;
	}
	


	public boolean needsReload(Coordinate trackPoint) {
		return isMovedBeyondMargin(trackPoint) || changed;
	}


	protected void setChanged(boolean changed) {
		this.changed = changed;
	}
	
	


}
