/*
 * Keeps a main track and a recorded track, each drawn by its own TrackLayers set, and switches the
 * main track between viewing and editing. attachLayers must run with a style first: until then
 * both layer sets are null, setters only store the track, and setTracking would throw on the null
 * layer set. Each redraw is queued through runOnMainThread, which hands it to the display's
 * callSerially. While a recorder is set, location fixes go to it, and taps are snapped to the
 * track to pick a marker and a preview segment.
 */
package app.track2;

import app.core.ObjectList;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Style;

import javax.microedition.lcdui.DisplayManager;

import app.maps2.FloatPair;

import app.geo2.Coordinate;

import app.track3.Track;
import app.track3.TrackPoint;

import app.track4.TrackRecorder;

public class TrackController {
	private Track track;
	TrackLayers trackLayers;
	private Track recordedTrack;
	TrackLayers recordLayers;
	private int startMode;
	private String trackId;
	private boolean recordStarted;
	private boolean firstPointPending;
	private TrackRecorder locationListener;
	/**
	 * A null style leaves both layer sets unset. The names "track" and "trackRec" give each set
	 * distinct source and layer ids within the one style.
	 */
	public void attachLayers(Style map) {
		if(map != null) {
			trackLayers = new TrackLayers("track");
			recordLayers = new TrackLayers("trackRec");
			trackLayers.addToMap(map);
			recordLayers.addToMap(map);
			// A track stored before the style loaded has no drawing yet, so setTrack runs again
			// here to draw it.
			if(track != null) {
				setTrack(track);
			}
		}
	}

	public void onLocationChanged(LatLng location) {
		if(locationListener != null) {
			// Altitude is always passed as 0. Fixes are dropped while no recorder is set.
			locationListener.addPoint(new Coordinate(location.getLatitude(), location.getLongitude(), 0.0F));
		}
	}

	private void runOnMainThread(Runnable action) {
		DisplayManager.getDisplay(null).callSerially(action);
	}

	public enum TapAction {
		NONE, NEW, DELETE
	}

	/**
	 * Returns NONE outside edit mode. Otherwise it measures against the last point, or against the
	 * snapped point when snapping succeeds. While the recorder is active, the snapped case also
	 * uses the last point. A tap within 16 pixels gives DELETE. For example, 30 m at 2 m per pixel
	 * is 15 px, so DELETE; at 1.5 m per pixel it is 20 px, so NEW.
	 */
	public TapAction classifyTap(Coordinate geo, FloatPair metersPerPixel) {
		// Figure out whether we're deleting or adding a point based on screen distance
		if(isTracking()) {
			TrackPoint nearest = track.getLastPoint();
			Coordinate snapPoint = track.snapTo(geo);
			if(snapPoint != null) {
				ObjectList<TrackPoint> points = track.getActivePoints();
				// Clamps the snap index to the last valid index: snap index 7 with 5 points gives
				// 4.
				int index = track.getSnapIndex() >= points.size() ? points.size() - 1 : track.getSnapIndex();
				if(!locationListener.isActive()) {
					if(index > points.size() - 1) {
						points.size();
					}
				} else {
					index = points.size() - 1;
				}
				nearest = points.get(index);
			}
			if(nearest != null && (int) (geo.distanceTo(nearest) / metersPerPixel.getFirst()) <= 16)
				return TapAction.DELETE;
			return TapAction.NEW;
		}
		return TapAction.NONE;
	}

	public Track getRecordedTrack() {
		return this.recordedTrack;
	}

	public Track getTrack() {
		return this.track;
	}

	/**
	 * Edit mode needs all three at once: a track, a recorder, and the track's unfiltered flag.
	 */
	public boolean isTracking() {
		return track != null && locationListener != null && track.unfiltered;
	}

	public void setTracking(boolean status) {
		// A track with more than one point is continued under its own path with mode 1. An empty
		// or one-point track starts fresh with mode 0 and its first point pending.
		if(status && track != null) {
			if(track.getPointCount() > 1) {
				trackId = track.getPath();
				firstPointPending = false;
				startMode = 1;
				recordStarted = false;
			} else {
				firstPointPending = true;
				recordStarted = true;
				track.merged = true;
				startMode = 0;
			}
			track.unfiltered = true;
			trackLayers.setEditMode(true);
		} else {
			if(track != null) {
				track.unfiltered = false;
			}
			firstPointPending = false;
			trackLayers.setEditMode(false);
		}
	}

	public void setLocationListener(TrackRecorder trackRecorder) {
		this.locationListener = trackRecorder;
		// The null check on the recorder decides whether edit mode is turned on or off. The switch
		// is queued because it changes layer visibility.
		runOnMainThread(() -> {
			setTracking(trackRecorder != null);
		});
	}

	public void setTrack(Track trackFile) {
		this.track = trackFile;
		if(trackLayers != null) {
			runOnMainThread(() -> {
				trackLayers.updateTrack(trackFile);
			});
		}
	}

	public void setRecordedTrack(Track trackFile) {
		this.recordedTrack = trackFile;
		if(recordLayers != null) {
			runOnMainThread(() -> {
				recordLayers.updateTrack(recordedTrack);
			});
		}
	}

	public void updateTapPoint(Coordinate tapPoint) {
		if(track != null && trackLayers != null) {
			Coordinate selected = track.snapTo(tapPoint);
			// Both redraws are queued in order, so the marker update runs before the preview
			// segment.
			runOnMainThread(() -> {
				refreshBounding(selected);
			});
			if(track.unfiltered) {
				runOnMainThread(() -> {
					refreshLastPointSegment(selected, tapPoint);
				});
			}
		}
	}

	private void refreshBounding(Coordinate selected) {
		trackLayers.updateBounding(track, selected);
	}

	private void refreshLastPointSegment(Coordinate selected, Coordinate tapPoint) {
		// While the recorder is active the segment starts at the track's last point
		TrackRecorder listener = locationListener;
		if(listener == null) {
			return;
		}
		// With the recorder active, the segment runs from the track's last point to the tap;
		// otherwise it runs from the snapped point.
		Coordinate start = listener.isActive() ? track.getLastPoint() : selected;
		Coordinate end = tapPoint;
		trackLayers.updateLastPointSegment(start, end);
	}

	public void refreshRecordedTrackIfSet() {
		if(recordedTrack != null && recordLayers != null) {
			// The recordedTrack field is read when the queued action runs, not when it is queued.
			runOnMainThread(() -> refreshRecordedTrackDeferred());
		}
	}

	private void refreshRecordedTrackDeferred() {
		recordLayers.updateTrack(recordedTrack);
	}
}
