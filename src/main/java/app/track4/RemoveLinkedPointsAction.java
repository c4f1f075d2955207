package app.track4;

import app.core2.Action;
import app.track3.LinkedPoint;
import app.track3.Track;

class RemoveLinkedPointsAction implements Action {
   private final Track track;
   private final Track linkedTrack;

   public RemoveLinkedPointsAction(Track track_, Track linkedTrack_) {
      this.track = track_;
      this.linkedTrack = linkedTrack_;
   }

   @Override
   public void perform() {
      // Undoes merging a routed track: the last run of points linked to linkedTrack is removed
      // from track.
      LinkedPoint.removeLinkedPoints(this.track, this.linkedTrack);
   }
}
