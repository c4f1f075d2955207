package app.track4;

import app.core2.Action;
import app.track3.LinkedPoint;
import app.track3.Track;

class RelinkSegmentAction implements Action {
   private final Track track;
   private final Track segmentOwner;
   private final boolean tail;
   private final boolean silent;

   public RelinkSegmentAction(Track track_, Track segmentOwner_, boolean tail_, boolean silent_) {
      this.track = track_;
      this.segmentOwner = segmentOwner_;
      this.tail = tail_;
      this.silent = silent_;
   }

   @Override
   public void perform() {
      // Undoes the deletion of a routed segment: its points are linked into the track again,
      // appended at the tail or put in front of the first point, and with silent its waypoints
      // too, as the routing merge did.
      LinkedPoint.copyPoints(this.track, this.segmentOwner, this.tail, this.silent);
   }
}
