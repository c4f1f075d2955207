package app.track4;

import app.core2.Action;
import app.track3.LinkedPoint;
import app.track3.Track;

class MergeTracksAction implements Action {
   private final Track sourceTrack;
   private final Track targetTrack;

   public MergeTracksAction(Track source_, Track target_) {
      this.sourceTrack = source_;
      this.targetTrack = target_;
   }

   @Override
   public void perform() {
      // Passes the source track first and the target second; this order is what MergeTracksAction
      // preserves.
      LinkedPoint.countLinked(this.sourceTrack, this.targetTrack);
   }
}
