/*
 * Opens a .trk file through openWithMirror, attaches metadata from the default elevation model and
 * saves it back, all in a background task. The ticker shown during the work uses the same text as
 * OpenTrackAction. onComplete logs any error first and then clears the ticker, whether or not an
 * error occurred.
 */
package app.fenrito;

import app.core.AppLog;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.ValueChecks;

import app.elevation.ElevationModels;

import app.track3.Track;
import app.track3.TrackErrorConfig;

import app.torlanor.TrackMenuType;
import app.torlanor.TrackOperation;
import app.torlanor.TrackTarget;

import app.core.MenuItem2;

import app.ui3.AppController;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppHost;

public class OpenTrackFileAction extends TrackOperation
{

   public OpenTrackFileAction()
   {
      super(MenuItem2.OPEN_TRACK_ALT4, TrackMenuType.OpenTrackMenu);
   }

   @Override
   public void perform(final AppHost app, TrackTarget target)
   {
      ValueChecks.requireNonNull(app, "Application must not be null!");
      ValueChecks.requireNonNull(target, "Track must not be null!");

      final String path = target.getDisplayName();
      // Only names ending exactly in ".trk" pass; others throw before the ticker is shown.
      ValueChecks.requireTrue(path.endsWith(".trk"),
         "Only TRK files supported.");

      AppController.setTicker(true, StringTable.editTrackDots);

      TaskExecutor.runDefault(new Task()
      {
         @Override
         public void onInit()
         {
            Track t = Track.openWithMirror(
               TrackErrorConfig.getInstance().createSettings(), path);

            // Metadata is applied before save so the saved file contains it.
            t.applyMetadata(ElevationModels.getDefault());
            t.save(4);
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
