/*
 * Wraps one change to a track's points as an action. perform either appends the stored point to
 * the track or writes it into the track at the stored index, depending on the index's sign.
 */
package app.track4;

import app.core2.Action;
import app.track3.Track;
import app.track3.TrackPoint;

class PointEditAction implements Action {
   private final Track track;
   private final TrackPoint point;
   private final int pointIndex;

   public PointEditAction(Track track_, TrackPoint point_, int index_) {
      this.track = track_;
      this.point = point_;
      this.pointIndex = index_;
   }

   // A negative index appends the point.
   @Override
   public void perform() {
      if (this.pointIndex < 0) {
         this.track.appendPoint(this.point);
      } else {
         this.track.setPointAt(this.point, this.pointIndex);
      }
      
   }
}
