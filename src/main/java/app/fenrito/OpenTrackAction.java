/*
 * Opens a .trk file named by the target and adds it to the app's tracks in a background task.
 * perform checks its arguments and the extension, then turns the ticker on. The task's onComplete
 * logs any error and turns the ticker off, so the ticker is cleared whether or not loading
 * succeeded.
 */
package app.fenrito;

import app.core.AppLog;
import app.core.MenuItem2;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.ValueChecks;

import app.track3.Track;
import app.track3.TrackErrorConfig;

import app.torlanor.TrackMenuType;
import app.torlanor.TrackOperation;
import app.torlanor.TrackTarget;

import app.ui3.AppController;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppHost;

public class OpenTrackAction extends TrackOperation
{

   public OpenTrackAction()
   {
      super(MenuItem2.OPEN_TRACK_ALT3, TrackMenuType.OpenTrackMenu);
   }

   @Override
   public void perform(final AppHost app, TrackTarget target)
   {
      ValueChecks.requireNonNull(app, "Application must not be null!");
      ValueChecks.requireNonNull(target, "Track must not be null!");

      final String path = target.getDisplayName();
      // The test is case-sensitive, so a name ending in ".TRK" is rejected before any task starts.
      ValueChecks.requireTrue(path.endsWith(".trk"),
         "Only TRK files supported.");

      AppController.setTicker(true, StringTable.editTrackDots);

      TaskExecutor.runDefault(new Task()
      {
         Track opened = null;

         @Override
         public void onInit()
         {
            opened = Track.open(
               TrackErrorConfig.getInstance().withFlags(true, false),
               path);
            opened.markSegmentBreak(false);
            // Uses addTrack, where MergeTracksAction and ReverseTrackAction use startTrack for the
            // tracks they load.
            app.getTrack().addTrack(opened, false);
         }

         @Override
         public void onComplete()
         {
            if (this.error != null)
            {
               AppLog.logError(StringTable.err0096OpenTrackAlt, this.error);
            }
            AppController.setTicker(false, StringTable.editTrackDots);
         }
      });
   }
}
