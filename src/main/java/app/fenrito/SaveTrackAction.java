/*
 * Writes a .trk track out as GPX in a background task. perform validates the arguments and the
 * extension, then shows a ticker. onInit opens the file through openWithMirror with default
 * settings and hands it to GpxWriter. onComplete removes the ticker before dealing with any error.
 */
package app.fenrito;

import app.core.MenuItem2;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.ValueChecks;

import app.gpx.GpxWriter;

import app.track3.Track;
import app.track3.TrackErrorConfig;

import app.torlanor.TrackMenuType;
import app.torlanor.TrackOperation;
import app.torlanor.TrackTarget;

import app.ui3.AppController;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppHost;

public class SaveTrackAction extends TrackOperation
{

   public SaveTrackAction()
   {
      super(MenuItem2.OPEN_TRACK_ALT2, TrackMenuType.OpenTrackMenu);
   }

   @Override
   public void perform(final AppHost app, TrackTarget target)
   {
      ValueChecks.requireNonNull(app, "Application must not be null!");
      ValueChecks.requireNonNull(target, "Track must not be null!");

      final String path = target.getDisplayName();
      // Only names ending exactly in ".trk" are accepted; anything else throws before the ticker
      // appears, so no ticker is left behind.
      ValueChecks.requireTrue(path.endsWith(".trk"), "Only TRK files supported.");
      
      AppController.setTicker(true, StringTable.saveTrackAsGpx);

      TaskExecutor.runDefault(new Task()
      {
         @Override
         public void onInit() throws Exception
         {
            Track t = Track.openWithMirror(
               TrackErrorConfig.getInstance().createSettings(),
               path);
            // Exports to GPX; the main screen is shown and refreshed even if the export fails, with
            // the error shown over it.
            new GpxWriter().export(t);
         }

         @Override
         public void onComplete()
         {
            AppController.setTicker(false, StringTable.saveTrackAsGpx);
            if (this.error != null)
            {
               // Uses the logError inherited from TrackOperation, where the other actions call
               // AppLog.logError.
               logError(this.error);
            }
            AppController.showMainScreen();
            app.getTrack().refresh();
         }
      });
   }
}
