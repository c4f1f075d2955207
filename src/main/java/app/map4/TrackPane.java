/*
 * Map overlay that moves a selection through a track's points, snaps the current location onto the
 * track and drives the map view's target marker. Key and drag input flow into handleKey, which
 * either steps between points that carry extra data and recenters the map through run, or, when
 * the track is unfiltered or followEnabled is set, scrolls the map and reapplies the anchor.
 * setAnchor does the main work: it turns the location into a position on the active points, sets
 * selectedIndex, anchorIndex, nextIndex2, the projected path range and heading, then sets or
 * clears the map target. State such as selectedIndex, anchorPos and skipHead is shared with
 * TrackOverlay, and most state-changing entry points synchronize on the pane.
 */
package app.map4;

import app.geo.HeadingTracker;
import app.core.AppLog;
import app.core.FinishableRunnable;
import app.core.ObjectList;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.geo2.Coordinate;
import app.maps2.MapHost;
import app.icons.ActivityDisplay;
import app.path.IndexTracker;
import app.path.PathUtil;
import app.path.SearchResult;
import app.map.MapScreen;
import app.nav.TourInfoLauncher;
import app.track3.Sentinel;
import app.track3.Track;
import app.track3.TrackPoint;
import fendelor.apps.common.AppContext;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public abstract class TrackPane extends TrackOverlay implements FinishableRunnable {
   /**
    * Derived from track.hasSinglePoint() in setTrack and setEnabled, and set directly by
    * setFollowMode; when true, handleKey scrolls the map instead of stepping points.
    */
   private boolean followEnabled = false;
   /**
    * Hysteresis flag updated near the end of setAnchor; while set, the nearest-segment search is
    * skipped and the target follows the anchor point.
    */
   private boolean offTrack;
   public int selectedIndex2;
   public int heading;
   private String trackPath;
   private int touchDownX;
   private int touchDownY;
   /**
    * Squared slop, so handleDrag can compare squared deltas without a square root.
    */
   private final int touchSlop2;
   /**
    * Point after the anchor, used as the second target coordinate; setAnchor keeps it within
    * 0..last active index.
    */
   private int nextIndex2;
   /**
    * 1 while moving along the track (set by setFollowMode or by action 8 when unfiltered), 0
    * otherwise; setAnchor forces 0 for a track that is not unfiltered.
    */
   private int moveState;
   boolean running;
   private int snapRadiusSq;
   /**
    * Index of the point the target marker is placed on; moved together with selectedIndex by the
    * stepping methods.
    */
   private int anchorIndex;

   /**
    * Moves the selection by delta and wraps once: with 10 points, 9 plus 1 becomes 0 and 0 minus 1
    * becomes 9, the anchor following the wrapped value.
    */
   protected int shiftIndex(int delta) {
      this.selectedIndex += delta;
      if (delta > 0 && this.selectedIndex >= this.track.getPointCount()) {
         this.selectedIndex = 0;
         this.anchorIndex = 0;
      }

      if (delta < 0 && this.selectedIndex < 0) {
         this.selectedIndex = this.track.getPointCount() - 1;
         this.anchorIndex = this.selectedIndex;
      }

      return this.selectedIndex;
   }

   public void setSelectedIndex2(int index) {
      this.selectedIndex2 = index;
   }

   /**
    * Only records the touch-down point that handleDrag measures from; returns false so the event
    * stays unconsumed.
    */
   @Override
   public boolean handlePointer(int x, int y) {
      this.touchDownX = x;
      this.touchDownY = y;
      return false;
   }

   /**
    * The anchor is held in pixels, so a zoom change requires it to be recomputed.
    */
   @Override
   public void setZoomLevel(int level) {
      super.setZoomLevel(level);
      this.reapplyAnchor();
   }

   public TrackPane(MapHost host, MapScreen screen, int[] tmpPos) {
      super(host, screen, tmpPos);
      this.touchSlop2 = this.touchSlop * this.touchSlop;
      this.selectedIndex2 = -1;
      // One sixteenth of the view height, squared in the next step: a height of 320 gives 20,
      // stored as 400.
      this.snapRadiusSq = MapView3.viewHeight / 16;
      this.snapRadiusSq *= this.snapRadiusSq;
   }

   private boolean isOverlayActive() {
      return AppContext.getApplication().getTrack() != null
         && AppContext.getApplication().getTrack().isActive();
   }

   public boolean isPaused() {
      return skipHead;
   }

   /**
    * Returns 0 when unhandled, -1 when handled, or showTrackInfo's result for action 8.
    */
   public int handleKey(int action, int keyCode) {
      if (this.track == null) {
         return 0;
      } else if (!this.track.unfiltered && !this.followEnabled) {
         if (keyCode == -6 || keyCode == -7) {
            return 0;
         }

         switch(action) {
            case 1:
            case 2:
               // Stepping is skipped while run is recentering the map, so the selection cannot
               // change mid-move.
               if (!this.running) {
                  this.prevTrackPoint();
                  this.showCurrentLocation(true);
               }
               break;
            case 5:
            case 6:
               if (!this.running) {
                  this.nextTrackPoint();
                  this.showCurrentLocation(true);
               }
               break;
            case 8:
               return this.showTrackInfo();
         }

         return -1;
      } else {
         switch(action) {
            case 1:
            case 2:
            case 5:
            case 6:
               mapView.scrollWithDelay(action, keyCode);
               this.reapplyAnchor();
               return -1;
            default:
               break;
            case 8:
               if (this.track.unfiltered) {
                  if (this.moveState == 0) {
                     this.moveState = 1;
                  }

                  this.onAnchorMoved();
                  return -1;
               }
         }
      }

      return 0;
   }

   @Override
   public boolean setAnchorAt(int x, int y) {
      return this.setAnchor(x, y, -1, -1);
   }

   /**
    * setAnchorAt passes -1 for the touch coordinates, which keeps path drawing off; reapplyAnchor
    * passes the real pointer.
    */
   private synchronized boolean setAnchor(int offsetX, int offsetY, int touchX, int touchY) {
      try {
         mapView.clearTarget();
         if (this.track == null || !this.isEnabled()) {
            return false;
         }

         this.pathEnabled = touchX != -1 && touchY != -1 && !this.skipHead;
         if (this.track.unfiltered) {
            this.pathBuffer.reset();
         } else {
            this.moveState = 0;
         }

         // tmpPos holds the valid index range, first and last, of the active points.
         ObjectList<TrackPoint> points = this.track.getActivePoints();
         this.nodes = points;
         this.tmpPos[0] = 0;
         this.tmpPos[1] = points.size() - 1;
         this.anchorIndex = this.selectedIndex;
         this.nextIndex2 = this.anchorIndex + 1 <= this.tmpPos[1] ? this.anchorIndex + 1 : this.anchorIndex;
         if (points.size() == 0) {
            return false;
         }

         // With an active surface the anchor is pinned to the last point instead of the located
         // position.
         boolean surfaceReady = getContainer().getSurface() != null && getContainer().getSurface().isActive();
         boolean moving = this.moveState == 1;
         this.showPoints = !moving;
         if (this.pathEnabled) {
            ++touchX;
            ++touchY;
            if (surfaceReady) {
               this.anchorIndex = this.tmpPos[1];
            }

            this.selectedIndex = this.anchorIndex;
         }

         Coordinate location = mapView.getCurrentLocation();
         if (location != null) {
            if (moving) {
               // Moving mode: a fractional position of 4.3 gives selectedIndex 4 and nextIndex2 5,
               // while 4.005 keeps nextIndex2 at 4 because the fraction is within 0.01.
               IndexTracker tracker = this.track.locate(location);
               if (tracker != null) {
                  MapView3.parentRegion
                     .toPixels(tracker.getNearestPoint(), this.anchorPos);
                  double position = tracker.getPosition();
                  this.selectedIndex = (int)position;
                  if (this.selectedIndex >= points.size()) {
                     this.selectedIndex = points.size() - 1;
                  }

                  if (surfaceReady) {
                     this.nextIndex2 = this.anchorIndex = this.tmpPos[1];
                  } else {
                     this.anchorIndex = this.selectedIndex;
                     if (position - (int)position <= 0.01F) {
                        this.nextIndex2 = this.selectedIndex;
                     } else {
                        this.nextIndex2 = this.selectedIndex + 1;
                     }

                     if (this.nextIndex2 > this.tmpPos[1]) {
                        this.nextIndex2 = this.tmpPos[1];
                     }
                  }
               }
            } else {
               SearchResult result = null;
               // Which sentinel is searched depends on whether the application's own track is
               // active.
               Sentinel sentinel = this.isOverlayActive() ? Sentinel.FIRST : Sentinel.SECOND;
               if (!this.offTrack) {
                  result = this.track.cache.getNearest(location, sentinel);
               }

               if (result != null) {
                  IndexTracker tracker;
                  // A continuing result takes its down tracker and sets redPath, otherwise the up
                  // tracker is used.
                  this.redPath = result.isContinuing();
                  if (result.isContinuing()) {
                     tracker = result.getDownTracker();
                  } else {
                     tracker = result.getUpTracker();
                  }

                  if (tracker.getNearestPoint() != null) {
                     MapView3.parentRegion
                        .toPixels(tracker.getNearestPoint(), this.anchorPos);
                     double position = tracker.getPosition();
                     this.pathStart = position;
                     // Path starts at the point after the fractional position, clamped to the last
                     // point.
                     this.pathIndex = (int)position + 1;
                     if (this.pathIndex >= points.size()) {
                        this.pathIndex = points.size() - 1;
                     }

                     // End index lies the given pixel distance along the points; the integer
                     // division means zoom 3 yields dpToPx(40).
                     this.pathEnd = calcEndIndex(
                        this.pathStart, points, MIDlet.dpToPx(120 / this.zoomLevel)
                     );
                     this.pointIndex = (int)this.pathEnd;
                     // With position 4.3 and pathIndex 5, a non-continuing result selects 5 and a
                     // continuing one selects 4, never below 0.
                     if (!this.redPath) {
                        this.selectedIndex = this.pathIndex;
                     } else if (this.pathIndex > 0) {
                        this.selectedIndex = this.pathIndex - 1;
                     } else {
                        this.selectedIndex = 0;
                     }

                     this.penMode = this.redPath;
                     this.heading = HeadingTracker.passThrough(tracker.getSegmentBearing());
                     // Continuing results reverse the heading, kept below 360: 270 becomes 450 and
                     // then 90.
                     if (this.redPath) {
                        this.heading += 180;
                        this.heading %= 360;
                     }

                     this.anchorPos[2] = this.heading;
                     this.track.setSnapState(this.redPath, this.selectedIndex);
                  }
               } else {
                  // No nearest result, or off track: fall back to a plain locate and collapse the
                  // path range to zero.
                  IndexTracker tracker = this.track.locate(location);
                  if (tracker != null) {
                     MapView3.parentRegion
                        .toPixels(tracker.getNearestPoint(), this.anchorPos);
                     this.selectedIndex = (int)tracker.getPosition();
                     if (this.selectedIndex >= points.size()) {
                        this.selectedIndex = points.size() - 1;
                     }
                  }

                  this.pathStart = this.pathEnd = 0.0;
               }
            }
         }

         // anchorPos[0] of -1 is the cleared state written by clearAnchor, so no distance test
         // runs then.
         if (this.anchorPos[0] != -1) {
            int[] pos = this.anchorPos;
            pos[0] -= offsetX;
            pos[1] -= offsetY;
            // Threshold is 20 units scaled by defaultScale, squared; at scale 1 the pane leaves
            // the track beyond 400 and rejoins below 200 in squared pixels.
            double threshold = (double)(20.0F * MapView3.defaultScale);
            threshold *= threshold;
            int relX = touchX - MapView3.getX();
            int relY = touchY - MapView3.getY();
            float distance = TrackOverlay.squaredDistance(
               this.anchorPos[0], this.anchorPos[1], relX, relY
            );
            double scaledDistance = (double)(distance * (MapView3.defaultScale * MapView3.defaultScale));
            // hysteresis: leave the track beyond the threshold, rejoin below half of it
            if (!this.offTrack && scaledDistance > threshold) {
               this.offTrack = true;
            } else if (this.offTrack && scaledDistance < threshold / 2.0) {
               this.offTrack = false;
            }
         }

         // Drawing a path that starts or ends at a segment start is disabled so it does not bridge
         // separate segments.
         TrackPoint anchorPoint = points.elementAt(this.anchorIndex);
         TrackPoint nextPoint = points.elementAt(this.nextIndex2);
         if (anchorPoint != null && anchorPoint.isSegmentStart()
            || nextPoint != null && nextPoint.isSegmentStart()) {
            this.pathEnabled = false;
         }

         // Paused without moving clears the target; otherwise the target is set only when off
         // track or moving.
         if (this.isPaused() && !moving) {
            mapView.clearTarget();
         } else if (anchorPoint != null && (this.offTrack || moving && points.size() > 0)) {
            mapView.setTarget(
               anchorPoint.posX, anchorPoint.posY, true, this.isFollowing(), nextPoint.posX, nextPoint.posY
            );
         } else {
            mapView.clearTarget();
         }

         // A disabled path also clears the anchor, so the next distance check is skipped;
         // exceptions are logged and still return true.
         if (!this.pathEnabled) {
            this.clearAnchor();
            return false;
         }
      } catch (Exception e) {
         AppLog.logErrorTrace("TrackPane.setAnchor '" + e.getMessage() + "'", e);
      }

      return true;
   }

   @Override
   public void reapplyAnchor() {
      // View origin is passed as the offset, so anchorPos is converted to view-relative
      // coordinates before the pointer distance test.
      this.setAnchor(
         MapView3.getX(),
         MapView3.getY(),
         mapView.getPointerX(),
         mapView.getPointerY()
      );
   }

   public boolean isFollowing() {
      return this.track != null && this.track.unfiltered;
   }

   /**
    * On any exception returns 0.0, which sets both pathEnd and pointIndex to 0 in setAnchor.
    */
   private static double calcEndIndex(
      double pixelDistance, ObjectList<TrackPoint> points, int distance
   ) {
      try {
         double endIndex = PathUtil.findIndexAtDistance(pixelDistance, points, distance);
         return endIndex;
      } catch (Exception e) {
         AppLog.logErrorTrace(
            "calcEndIndexPreTrackPathPixelNoThrow '" + e.getMessage() + "'", e
         );
         return 0.0;
      }
   }

   @Override
   public synchronized boolean setTrack(Track newTrack) {
      // Reassigning the same track keeps the selection and only resets the main buffer.
      if (newTrack == this.track) {
         if (this.mainBuffer != null) {
            this.mainBuffer.reset();
         }

         return true;
      } else {
         super.setTrack(newTrack);
         this.selectedIndex = 0;
         this.hoverIndex = 0;
         if (this.track != null) {
            this.followEnabled = this.track.hasSinglePoint();
         }

         return this.track != null;
      }
   }

   /**
    * Both coordinates get -1, the marker setAnchor tests for an absent anchor.
    */
   public synchronized void clearAnchor() {
      this.anchorPos[1] = -1;
      this.anchorPos[0] = -1;
   }

   public abstract void onAnchorMoved();

   /**
    * Leaves follow mode before clearing the anchor, then returns the selection to the first point.
    */
   public void resetTrack() {
      this.setFollowMode(false);
      this.clearAnchor();
      this.setSelectedIndex(0);
   }

   @Override
   public boolean onPointerPressed(int x, int y) {
      // track may be null here, so it is checked before it is dereferenced.
      if (this.track != null && this.track.unfiltered || this.followEnabled) {
         if (this.track != null && this.track.unfiltered) {
            int count = this.track.getPointCount();
            // Refreshes the map target from the anchor before forwarding the press, as long as
            // anchorIndex is within the point count.
            if (this.anchorIndex < count) {
               TrackPoint anchorPoint = this.track.getPoint(this.anchorIndex);
               TrackPoint nextPoint = this.track.getPoint(this.nextIndex2);
               mapView.setTarget(anchorPoint.posX, anchorPoint.posY, true, true, nextPoint.posX, nextPoint.posY);
            }
         }

         return mapView.onPointerPressed(x, y);
      } else {
         return false;
      }
   }

   /**
    * Scans forward for the first point with extra data, wrapping to 0 only when already at the
    * end; with extras only at index 2, a scan from 6 finds nothing and restores the previous
    * selection.
    */
   public synchronized int nextTrackPoint() {
      int previous = this.selectedIndex;
      this.selectedIndex = previous + 1;
      if (previous + 1 >= this.track.getPointCount()) {
         this.selectedIndex = 0;
         this.anchorIndex = 0;
      }

      int start = this.selectedIndex;
      int count = this.track.getPointCount();

      for(int index = start; index < count; ++index) {
         TrackPoint point = this.track.getPoint(index);
         if (point.hasExtra()) {
            this.selectedIndex = index;
            this.anchorIndex = index;
            // nextIndex is what showTrackInfo reads first.
            this.nextIndex = index;
            return index;
         }
      }

      this.selectedIndex = previous;
      this.anchorIndex = previous;
      return previous;
   }

   /**
    * Same as nextTrackPoint but backwards, using shiftIndex so stepping back from 0 starts at the
    * last point.
    */
   public synchronized int prevTrackPoint() {
      int previous = this.selectedIndex;
      this.shiftIndex(-1);
      int start = this.selectedIndex;

      for(int index = start; index >= 0; --index) {
         if (this.track.getPoint(index).hasExtra()) {
            this.selectedIndex = index;
            this.anchorIndex = index;
            this.nextIndex = index;
            return index;
         }
      }

      this.selectedIndex = previous;
      this.anchorIndex = previous;
      return previous;
   }

   /**
    * Called when the runnable completes; goes to the base setEnabled, so followEnabled is not
    * recomputed here.
    */
   @Override
   public void finish() {
      super.setEnabled(true);
   }

   /**
    * Recenters only when the selected node is off screen; returns true when recentering was
    * started, either on a task thread or inline.
    */
   public synchronized boolean showCurrentLocation(boolean async) {
      try {
         TrackPoint point = this.getSelectedNode();
         if (point != null && !this.isVisible(point)) {
            if (async) {
               TaskExecutor.runDefault(this);
            } else {
               this.run();
            }

            return true;
         }
      } catch (Exception e) {
         AppLog.logErrorLine("TrackPane.setCurrentLocation() " + e);
      }

      return false;
   }

   /**
    * A move under the slop on both axes counts as a tap (action 8); otherwise the dominant axis
    * picks an action, e.g. down at x 100 and up at 60 gives dx 40 and action 5.
    */
   @Override
   public boolean handleDrag(int x, int y) {
      if (this.track != null && (!this.followEnabled || this.track.unfiltered)) {
         int dx = this.touchDownX - x;
         int dy = this.touchDownY - y;
         int dx2 = dx * dx;
         int dy2 = dy * dy;
         if (dx2 < this.touchSlop2 && dy2 < this.touchSlop2) {
            this.handleKey(8, 0);
         } else if (dx2 > dy2 && !this.track.unfiltered) {
            if (dx > 0) {
               this.handleKey(5, 0);
            } else {
               this.handleKey(2, 0);
            }
         } else if (!this.track.unfiltered) {
            if (dy > 0) {
               this.handleKey(6, 0);
            } else {
               this.handleKey(1, 0);
            }
         }
      }

      return false;
   }

   /**
    * Sets running so handleKey ignores stepping keys meanwhile; points with non-positive
    * coordinates are not scrolled to.
    */
   @Override
   public void run() {
      this.running = true;

      try {
         TrackPoint point = this.getSelectedNode();
         if (point != null && point.posX > 0 && point.posY > 0) {
            mapView.moveViewTo(point.posX, point.posY);
            this.scrollTo(point.posX, point.posY, false);
         }
      } catch (Exception e) {
         AppLog.logError(StringTable.err0060SetLocation, e);
      }

      this.running = false;
   }

   /**
    * More than one point starts moving mode and remembers the track path; a single point pauses,
    * marks the track merged and empties its points. Either way the track becomes unfiltered.
    */
   public void setFollowMode(boolean enabled) {
      if (enabled && this.track != null) {
         if (this.track.getPointCount() > 1) {
            this.trackPath = this.track.getPath();
            this.skipHead = false;
            this.followEnabled = false;
            this.moveState = 1;
         } else {
            this.skipHead = true;
            this.followEnabled = true;
            this.track.merged = true;
            this.track.getPoints().clear();
            this.moveState = 0;
         }

         this.track.unfiltered = true;
         mapView.clearTarget();
      } else if (this.track != null) {
         this.track.unfiltered = false;
         this.skipHead = false;
      } else {
         this.skipHead = false;
      }
   }

   /**
    * skipHead is the shared pause flag that isPaused and setAnchor read.
    */
   public void setPaused(boolean paused) {
      this.skipHead = paused;
   }

   /**
    * Prefers nextIndex, set by the stepping methods, over selectedIndex; returns -1 when a
    * document was shown and 0 otherwise.
    */
   public synchronized int showTrackInfo() {
      int index = this.nextIndex >= 0 ? this.nextIndex : this.selectedIndex;
      if (index < 0) {
         return 0;
      } else {
         try {
            TrackPoint point = (TrackPoint)this.track.getActivePoints().elementAt(index);
            String doc = point.getDoc();
            if (doc != null) {
               String trackFile = this.track.getPath();
               // Document name is resolved against the directory of the track file.
               String docPath = TextUtils2.withTrailingSlash(trackFile.substring(0, trackFile.lastIndexOf(47)))
                  + doc;
               // The position argument is 1 when the point lies in the lower half of the view,
               // otherwise 2.
               TourInfoLauncher.showTourInfo(
                  docPath,
                  point.posY - MapView3.anchorY >= MapView3.viewHeight / 2
                     ? 1
                     : 2,
                  ActivityDisplay.activityIcon(this.track.selected, false),
                  ActivityDisplay.activityName(this.track.selected)
               );
               return -1;
            }
         } catch (Exception e) {
            AppLog.logErrorTrace(StringTable.err0149TrackDocument, e);
         }

         return 0;
      }
   }

   @Override
   public void setEnabled(boolean enabled) {
      if (this.track != null && enabled) {
         super.setEnabled(enabled);
         this.followEnabled = this.track.hasSinglePoint();
      } else {
         super.setEnabled(enabled);
      }
   }

   @Override
   public String toString() {
      return "TrackPane";
   }
}
