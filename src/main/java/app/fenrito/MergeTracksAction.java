/*
 * Merges a chosen track into the app's current track in a background task. The target's loaded
 * track is used if present; otherwise the file named by its display name is opened. That track
 * adopts the map source of the current first track, and the two are merged with the current one
 * first. A non-null result replaces the active track and is saved. onComplete clears the loading
 * label, logs any error and returns to a refreshed main screen.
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

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Consent;

public class MergeTracksAction extends TrackOperation
{

   public MergeTracksAction()
   {
      super(MenuItem2.OPEN_TRACK_ALT, TrackMenuType.OpenTrackMenu);
   }

   @Override
   public void perform(final AppHost app, final TrackTarget target)
   {
      ValueChecks.requireNonNull(app, "Application must not be null!");
      ValueChecks.requireNonNull(target, "Track must not be null!");

      TaskExecutor.runDefault(new Task()
      {
         @Override
         public void onInit()
         {
            app.getMapController().setLabel(true, StringTable.loadingTrack);
            Track t1 = null;
            if (target.getTrack() == null)
            {
               t1 = Track.open(TrackErrorConfig
                     .getInstance().withFlags(false, false),
                     target.getDisplayName());
            }
            else
            {
               t1 = target.getTrack();
            }
            Track t2 = AppContext.getApplication().getTrack().getFirstTrack();
            // Copying the map source before merging gives the added track the same source as the
            // track it joins.
            t1.setMapSource(t2.getMapSource());
            Track t = Track.merge(new Track[] { t2, t1 });
            // A null merge result skips starting and saving, but onComplete still runs.
            if (t != null)
            {
               app.getTrack().startTrack(t, true, Consent.ALLOWED);
               t.save(4);
            }
         }

         @Override
         public void onComplete()
         {
            app.getMapController().setLabel(false, StringTable.loadingTrack);
            if (this.error != null)
            {
               AppLog.logError(StringTable.err0096OpenTrackAlt, this.error);
            }
            AppController.showMainScreen();
            app.getTrack().refresh();
         }
      });
   }

}
