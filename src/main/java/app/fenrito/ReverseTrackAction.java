/*
 * Reloads a track from its file and makes it the active track in a background task. The track
 * comes from the target if it is loaded; otherwise it is opened by display name. Either way its
 * path is resolved and the file is opened again with the second settings flag set, and that fresh
 * instance is started. onComplete removes the loading label and logs any error.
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

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppHost;
import fendelor.apps.common.Consent;

public class ReverseTrackAction extends TrackOperation
{

   public ReverseTrackAction()
   {
      super(MenuItem2.OPEN_TRACK, 
          new TrackMenuType[] 
            {
        	   TrackMenuType.OpenTrackMenu,TrackMenuType.CurrentTrackMenu
            }
      );
   }
   
   @Override
   public void perform(final AppHost app, final TrackTarget target)
   {
      ValueChecks.requireNonNull(app,"Application must not be null!");
      ValueChecks.requireNonNull(target,"Track must not be null!");
      
      TaskExecutor.runDefault(new Task()
      {
         @Override
         public void onInit()
         {
             // The label is set here and cleared in onComplete, so it stays up for the whole load.
             app.getMapController().setLabel(true, StringTable.loadingTrack);
             Track t = null;
             if(target.getTrack() == null)
             {
            	t = Track.open(TrackErrorConfig.getInstance().withFlags(false, false),
               target.getDisplayName());
             }
             else
             {
            	t = target.getTrack();
             }
             // The path must be resolved first because the reopen reads the file at t.getPath().
             t.resolvePath();
             t = Track.open(TrackErrorConfig.getInstance().withFlags(false, true), t.getPath());
             app.getTrack().startTrack(t, true, Consent.ALLOWED);
         }

         @Override
         public void onComplete()
         {
            app.getMapController().setLabel(false, StringTable.loadingTrack);
            if(this.error != null)
            {
               AppLog.logError(StringTable.err0096OpenTrackAlt, this.error);
            }
         }
      }); 

   }
}
