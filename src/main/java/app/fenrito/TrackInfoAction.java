/*
 * Menu entry for the current track. Its name and description come from the app's first track when
 * one exists and fall back to the base class texts otherwise. Performing it shows the target
 * track's file path in a message.
 */
package app.fenrito;

import app.core.MenuItem2;
import app.core.ValueChecks;

import app.track3.Track;

import app.torlanor.TrackMenuType;
import app.torlanor.TrackOperation;
import app.torlanor.TrackTarget;

import app.ui3.AppActions;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class TrackInfoAction extends TrackOperation
{
   public TrackInfoAction()
   {
      super(MenuItem2.TRACK_ICON, TrackMenuType.CurrentTrackMenu);
   }

   /**
    * Returns null when there is no application or no track holder, so the getters below can fall
    * back.
    */
   private Track currentTrack()
   {
      if(AppContext.getApplication() != null && 
         AppContext.getApplication().getTrack() != null)
      {
         return AppContext.getApplication().getTrack().getFirstTrack();
      }
      else
      {
         return null;
      }
   }
   
   @Override
   public String getDescription()
   {
      Track t = currentTrack();
      if(t != null)
      {
         // Joins the localised start and end labels with the track's first and last formatted
         // dates, separated by a comma.
         return StringTable.startTime + ": " + 
            t.formatFirstDate() + ", " +
            StringTable.endTime + ": " + 
            t.formatLastDate();
      }
      else
      {
         return super.getDescription();
      }
   }

   @Override
   public String getName()
   {
      Track t = currentTrack();
      if(t != null)
      {
         return t.getDisplayName();
      }
      else
      {
         return super.getName();
      }
   }
   
   
   @Override
   public void perform(AppHost app, TrackTarget target)
   {
      ValueChecks.requireNonNull(app,"Application must not be null!");
      ValueChecks.requireNonNull(target,"Track must not be null!");
      // Unlike the name and description, perform uses the target's track, not the app's first
      // track, and needs it to be loaded.
      ValueChecks.requireNonNull(target.getTrack(),
         "Track must not be null(2)!");

      AppActions.showMessage(StringTable.fileName, target.getTrack().getPath());
   }
}
