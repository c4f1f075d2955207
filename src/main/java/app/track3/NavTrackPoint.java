package app.track3;

import app.geo2.Coordinate;
import app.poi.Poi;
import app.poi2.PoiCatalog;
import app.tour2.TrackInfo;

/** Nav point backed by a track point or by a recording. */
public class NavTrackPoint extends Poi {
	private TrackSource owner;
	private TrackPoint node;
	
	public NavTrackPoint (TrackSource owner, TrackPoint point) {
		// The point must have extras; its label and repeat count become the name and type.
		super (point.getExtra ().getLabelText (), point.getExtra ().getRepeatCount (), point); 
		this.owner = owner;
		this.node = point;
		
		// The description is the info Track.toTrackPoint wrote: the poi's properties, which give
		// a turn waypoint its turn (NavCommand.fromPoi) and with it its title and icon.
		String description = point.getExtra ().getDescription ();
		
		if (description != null && description.length () > 0) {
			setDetails (description);	
		}
	}

	private NavTrackPoint (String text, int typeId, Coordinate coord) {
		super (text, typeId, coord); 
	}
	
	public static Poi getOrCreate (TrackSource owner, TrackPoint point) {
		TagList t = point.getExtra ();
		if (t != null) {
			// Caches the nav point in the extras so repeated calls return the same object.
			if (t.meta == null) {
				t.meta = new NavTrackPoint (owner, point); 
			}
			return t.meta;
		}
		// Null when the point has no extras.
		return null;
	}
	
	/** Creates a nav point for the recording's document; null if it has none. */
	public static NavTrackPoint fromRecording (Track tracker) {
		String path = TrackUtils.getDocUrl (tracker); 
		if (path == null) {
			return null;
		}
		TrackInfo data = new TrackInfo (tracker.getDirectory ());
		// Type follows the grade index of the track info.
		int typeId = PoiCatalog.getInstance ().getTypeAt (data.gradeIndex).getId ();
		
		NavTrackPoint point = new NavTrackPoint (data.trackId, typeId, data.geoPoint); 
		point.setData (data); 
		point.owner = tracker; 
		point.setNote (path); 
		point.setVisible (true);
		return point;
	}
	
	private boolean isPlainType () {
		return getCategory () == PoiCatalog.getInstance ().landmark.getId (); 
	}
	
	@Override
	public boolean isShown () {
		return false; 
	}

	public void removeFromTrack () {
		// Removes the backing track point from the owner's track; node is unset for points made by
		// fromRecording.
		owner.getTrack ().removeObject (node);
	}
	
	public String getDisplayName2 () {
		String name = getName ();
		// Landmarks and unnamed points are shown by their formatted coordinate.
		if (name == null || isPlainType ()) {
			return Coordinate.formatter.transform (getLocation ().getCoordinate ());
		}
		return name;
	}

	public TrackSource getOwner () {
		return owner; 
	}

	@Override
	public boolean isInvisible () {
		return true;
	}
}
