/*
 * Handles interactive drawing and editing of a route track. Taps add or remove points, optionally
 * routing each new leg through the RouteProvider from Services, and edits push Actions onto a
 * four-entry RingBuffer so undoLastEdit can reverse them. addPoint runs the edit on the background
 * executor and reports through the abstract onChanged. recalculate detaches the track, then either
 * saves it on a worker thread or goes straight to reopening it from its file as the application's
 * active track.
 */
package app.track4;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.Action;
import app.core2.LightThread;
import app.core2.RingBuffer;
import app.elevation.ElevationModel;
import app.elevation.ElevationModels;
import app.geo2.Coordinate;
import app.io.FileJob;
import app.poi4.PoiManager;
import app.path.IndexTracker;
import services.Services;
import app.service2.RouteProvider;
import app.service2.TravelMode;
import shared.onyx.lang.StringTable;
import app.track3.LinkedPoint;
import app.track3.TagList;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.track3.TrackPoint;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Consent;
import navigation.NavMenu;
import app.ui3.AppController;

import javax.microedition.midlet.MIDlet;

public abstract class RouteController implements RouteControl, TrackRecorder {

	private Track track;
	public TravelMode travelMode;

	private boolean silent;
	private TrackEditScreen dialog;
	

	private final RingBuffer undoStack = new RingBuffer(4);
	/**
	 * Tap radius, in pixels for six density-independent units, within which a tap on an existing
	 * point deletes it instead of adding one.
	 */
	private final int snapDistance = MIDlet.dpToPx(6);

	private NavMenu detailDialog;

	/**
	 * Doubles as the routing switch: addPointAt passes it as enableRouting, and isActive reports
	 * it.
	 */
	private boolean enabled=true;



	public RouteController(Track track) {
		applyTrack(track);
	}

	/**
	 * Shows the delete-point hint once the track has two or more points, the draw-first-point hint
	 * otherwise, and null when there is no track.
	 */
	private void applyTrack(Track track) {
		this.track = track;

		if (track != null) {
			if (track.getPointCount() > 1) {
				showStatus(StringTable.editDeletePoint);
			} else {
				showStatus(StringTable.drawFirstPoint);
			}
		} else {
			showStatus(null);
		}
	}

	/**
	 * Requests a route from coords[0], the last track point, to coords[1], the tapped point, and
	 * merges it into the track; coords[1] must be a TrackPoint. With no provider nothing happens
	 * and no ticker is shown.
	 */
	private void startRouting(final Coordinate[] coords) {
		final Track mergeTo = track;
		if (mergeTo == null) {
			AppLog.logErrorLine("startRouting() track is null!");
			return;
		}

		final Track route;

		RouteProvider rp = Services.getInstance().createRouteProvider();

		
		
		if (rp != null) {

			AppController.setTicker(true, StringTable.calculateRoute);

			try {

				route = rp.request(coords, StringTable.languageCode, travelMode);

				((TrackPoint) coords[1]).extra = null;


				// Under the lock, a tapped point already in the track past index 0 is removed
				// there and appended to the route as a LinkedPoint; the route's points are then
				// copied in and one undo action covers them all.
				synchronized (this)  {
					int newIndex = mergeTo.indexOfPoint((TrackPoint) coords[1]);
					if (newIndex > 0)
					{
						route.appendPoint(new LinkedPoint(route, (TrackPoint) coords[1]));
						mergeTo.model.points.removeAt(newIndex);
					}

					LinkedPoint.copyPoints(mergeTo, route, true, silent);
					if(silent)
					{
						PoiManager.getInstance().flush();
					}
					
					undoStack.push(new RemoveLinkedPointsAction(mergeTo, route));

				}
			} catch (Exception e) {
				AppLog.logErrorTrace("startRouting", e);
			}

		}
	}

	/**
	 * Removes p1 and records an undo action. A LinkedPoint from a routed segment removes that
	 * whole segment, with tail true when the segment's last point is not the track's first point.
	 * For a plain point the undo action gets its index, or -1 when it is the last point.
	 */
	private void deletePoint(TrackPoint p1, boolean enableRouting) {

		Track track2 = track;
		if (track2 == null) {
			AppLog.logErrorLine("deleteTrackPoint() track is null!");
			return;
		}

		if (enableRouting && p1 instanceof LinkedPoint && (((LinkedPoint) p1).track != null)) {
			Track segmentOwner = ((LinkedPoint) p1).track;
			ObjectList<TrackPoint> points = track2.model.points;

			// Finds where the segment's last point sits in this track, searching from the end.
			int index = points.lastIndexOf(segmentOwner.model.points.elementAt(segmentOwner.model.points.size() - 1));

			if (index >= 0) {
				boolean tail = index != 0;

				undoStack.push(new RelinkSegmentAction(track2, segmentOwner, tail, silent));

			}

			LinkedPoint.removeLinkedPoints(track2, segmentOwner);
		} else {
			int index = track2.indexOfPoint(p1);
			if (track2.getPointCount() - index == 1) {
				index = -1;
			}

			undoStack.push(new PointEditAction(track2, p1, index));

			if (enableRouting == false || index == -1) {
				track2.removePoint(p1);
			}

		}

	}

	/**
	 * Handles one tap at c, with activeScale converting distances to screen terms. An empty track
	 * gets c as its first point. Without routing, c is located between prevIndex and nextIndex; a
	 * tap within snapDistance of either deletes it, otherwise c becomes a new point with the mean
	 * of their times. With routing, a tap near the last point deletes it, otherwise a new point is
	 * routed or appended after it. Returns the new point, or null after a delete or when nothing
	 * was done.
	 */
	private TrackPoint insertPoint(Coordinate c, double activeScale, boolean enableRouting) {
		TrackPoint base = null;

		Track track2 = track;

		if (track2 == null) {
			AppLog.logErrorLine("Track is null!");
		} else {
			int s = track2.getPointCount();
			final IndexTracker trackLocation;
			int prevIndex, nextIndex;

			if (s <= 0) // Basis Punkt
			{
				TrackPoint male = new TrackPoint(c, null, null, 0);
				track2.appendPoint(male);
				return male;
			} else {
				if (s == 1) {
					nextIndex = prevIndex = 0;
					trackLocation = null;

				} else {
					trackLocation = track2.locate(c);

					if (trackLocation != null) {
						prevIndex = (int) trackLocation.getPosition();
						// Example: s = 5 and position 2.6 give prev 2 and next 3; position 4.3
						// gives prev 4 and next 4, as there is no index 5.
						if (prevIndex >= s)
							prevIndex = s - 1;
						nextIndex = prevIndex + 1;
						if (nextIndex >= s)
							nextIndex = prevIndex;
					} else {
						prevIndex = nextIndex = -1;

					}
				}

				TrackPoint prev = (prevIndex >= 0) ? track2.getPoint(prevIndex) : null;
				TrackPoint next = (nextIndex >= 0) ? track2.getPoint(nextIndex) : null;

				if (enableRouting == false) {
					if (prev != null && next != null) {
						double prevScaledDistance = c.scaledDistance(prev) / activeScale;
						double nextScaledDistance = c.scaledDistance(next) / activeScale;

						// punkt loeschen
						if (prevScaledDistance < snapDistance) {
							deletePoint(prev, enableRouting);
						} else if (nextScaledDistance < snapDistance) {
							deletePoint(next, enableRouting);
						} else {
							// An altitude below 1 is treated as unset and copied from the nearest
							// track point.
							if (c.getAltitude() < 1 && trackLocation != null) {
								c.setAltitude(trackLocation.getNearestPoint().altitude);
							}

							base = new TrackPoint(c, null, null, (prev.time + next.time) / 2);
							if (trackLocation != null && trackLocation.getPosition() < 0.01f) {
								track2.setPointAt(base, 0);
							} else {
								if (prevIndex != s - 1) {
									track2.setPointAt(base, nextIndex);
								} else {
									track2.appendPoint(base);
									// An appended point pushes its undo entry before returning.
									undoStack.push(new RemovePointAction(track2, base));
									return base;
								}
							}

							undoStack.push(new RemovePointAction(track2, base));
							return base;
						}
					}
				} else {
					// tapping near the last point removes it
					TrackPoint tail = track2.getLastPoint();
					if (c.distanceTo(tail) / activeScale < snapDistance) {
						deletePoint(tail, enableRouting);
					} else {
						TrackPoint p2 = new TrackPoint(c, null, null, tail.time);

						if (travelMode != null) {
							// startRouting clears this tag again once the route has been
							// requested.
							p2.extra = TagList.fromString("#CMDNewSegment");
							startRouting(new Coordinate[] { tail, p2 });
							AppController.setTicker(false, null);
						} else {
							track2.appendPoint(p2);
							undoStack.push(new RemovePointAction(track2, p2));
						}

						return p2;
					}

				}
			}
		}

		return null;
	}

	/**
	 * Flushes the application's pending track data, then reopens t from its file on a LightThread,
	 * starts it as the active track and returns true. If t is null, has no path or its file is
	 * missing, nothing is opened and false is returned. update runs on the UI thread in both
	 * cases, after the start when the track is reopened.
	 */
	private static boolean finishEditing(final Track t, Runnable update) {

		AppContext.getApplication().getTrack().flushPending();

		if (t == null || t.getPath() == null || FileJob.isExisting(t.getPath()) == false) {
			if (update != null)
				AppController.runOnUi(update);
			return false;
		} else {

			AppController.setTicker(true, StringTable.openTrack + "...");

			LightThread lt = new LightThread(StringTable.openTrack) {
				@Override
				public void doWork() {
					final Track m = Track.open(TrackErrorConfig.getInstance().withFlags(false, true), t.getPath());
					AppContext.getApplication().getTrack().startTrack(m, false, Consent.ALLOWED_SILENT);
					if (update != null)
						AppController.runOnUi(update);
				}
			};

			lt.start();
			return true;

		}

	}

	/**
	 * A track without a path is not saved. Otherwise a merged track gets elevation metadata when a
	 * default model exists, is saved and has a stale setting dropped by syncTrack; the finally
	 * block runs finishEditing even when saving throws, so update still reaches the UI.
	 */
	private void routeAndSave(final Track track, final Runnable update) {
		LightThread worker = new LightThread("") {
			@Override
			public void doWork() {
				try {

					if (track.getPath() != null) {
						ElevationModel dem = ElevationModels.getDefault();
						if (track.merged && dem != null) {
							track.applyMetadata(dem);
						}

						track.saveToFile(4, true);

						syncTrack(track, AppContext.getApplication());
					}

				} finally {

					finishEditing(track, update);

				}
			}

		};

		worker.start();
	}

	/**
	 * active with a saved track shows the edit screen and NavMenu; anything else closes both and
	 * fires trackOpened for the current track, which may be null.
	 */
	public void showRouteDialog(final boolean active) {
		final RouteControl self = this;
		AppController.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (active && track != null && track.getPath() != null) {
					String osName = FileJob.fileName(track.getDisplayName());
					final boolean noName = track.getName() == null;

					osName = FileJob.stripExtension(osName);

					dialog = new TrackEditScreen(noName ? "" : osName, self);
					dialog.getWidget().showModal();
					
					detailDialog = new NavMenu();
					detailDialog.getWidget().activate();
					
				} else {
					if (dialog != null) {
						dialog.getWidget().removeFromDisplay();
						dialog = null;
					}

					if (detailDialog != null) {
						detailDialog.getWidget().removeFromDisplay();
						detailDialog = null;
					}

					
					AppContext.fireEvent(AppEventListener.trackOpened, track);
				}
			}
		});
	}

	@Override
	public void setTravelMode(TravelMode m) {
		this.travelMode = m;
	}

	@Override
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	public void addPoint(final Coordinate coordinate) {
		final RouteController self=this;
		TaskExecutor.runOn(new Task() {

			@Override
			public void onInit() {
			
				if (track != null) {
					addPointAt(coordinate);
				}
			}

			@Override
			public void onComplete() {
				if (this.error != null) {
					AppLog.logError(StringTable.err0006MapManagement, error);
					error.printStackTrace();
				} else {
					showStatus(StringTable.editDeletePoint);
				}
				
				
				
				if(coordinate instanceof TrackPoint)
					self.onChanged((TrackPoint)coordinate, false);
				else
					self.onChanged(null, false);
			}
		}, ExecutorId.BACKGROUND);

	}

	@Override
	public void setTrackName(String path) {
		Track track2 = track;
		if (track2 == null) {
			AppLog.logErrorLine("setTrackNameFullPath() track is null!");
			return;
		}

		track2.rename(path);
	}

	@Override
	public boolean undoLastEdit() {
		Action action = undoStack.pop();
		if (action != null) {
			action.perform();
			onChanged(null, false);
			return true;
		}
		return false;
	}

	@Override
	public TravelMode getTravelMode() {
		return this.travelMode;
	}

	@Override
	public void recalculate(boolean switched) {

		final Runnable update = new Runnable() {

			@Override
			public void run() {
				
				AppContext.getApplication().getScheduler().flush();

				AppController.setTicker(false, null);
				onChanged(null, true);
			}

		};
		
		
		// The track is detached first, so taps during the save are ignored by addPoint.
		final Track m = this.track;
		applyTrack(null);

		if (switched) {
			
			
			if (m != null) {
				// An empty track, with no points and no waypoints, is only reported and neither
				// saved nor reopened; update then never runs.
				if (m.getPointCount() < 1 && m.getWaypointCount() < 1) {
					AppLog.logNotice(StringTable.trackEmpty);
				} else {
					AppController.setTicker(true, StringTable.save + "...");
					routeAndSave(m, update);
				}
			}
		} else {
			finishEditing(m, update);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled=enabled;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public boolean isActive() {
		return this.enabled;
	}
	
	@Override
	public boolean isSilent() {
		return silent;
	}

	
	
	public TrackPoint addPointAt(Coordinate p) {
		return insertPoint(p,AppContext.getApplication().getTrackView().getScale(),enabled);
	}

	
	public abstract void onChanged(TrackPoint point,boolean end);

	public boolean hasTrack() {
		return this.track!=null;
	}
	
	/**
	 * Removes the setting keyed by the track's name when a file of that name exists and its file
	 * name differs from that of the track's path.
	 */
	void syncTrack(Track t, AppHost context) {
		if (t.getName() != null && FileJob.existsSimple(t.getName())) {
			if (FileJob.fileName(t.getName()).equals(FileJob.fileName(t.getPath()))) {
				return;
			}
			context.removeSetting(t.getName());
		}
	}
	
	
	public void showStatus(String message) {
		AppContext.getApplication().getMapController().addWaypoint(message, -1);

  }   

}
