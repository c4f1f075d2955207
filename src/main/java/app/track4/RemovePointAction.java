/*
 * Action that removes one given point from the track model's point list, matching it by the list's
 * own remove method rather than by index.
 */
package app.track4;

import app.core2.Action;
import app.track3.Track;
import app.track3.TrackPoint;

class RemovePointAction implements Action {
   private final Track track;
   private final TrackPoint point;

   public RemovePointAction(Track track_, TrackPoint point_) {
      this.track = track_;
      this.point = point_;
   }

   @Override
   public void perform() {
      this.track.model.points.remove(this.point);
   }
}
