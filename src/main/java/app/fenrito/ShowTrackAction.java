/*
 * Opens a track for display through an EntryOpener built with the app's bookmarks. An already
 * loaded track is opened directly. Otherwise only the display name is known, so it is wrapped in a
 * TrackEntry and opened as an entry.
 */
package app.fenrito;

import app.core.MenuItem2;
import app.core.ValueChecks;

import app.history.EntryOpener;
import app.history.TrackEntry;

import app.torlanor.TrackMenuType;
import app.torlanor.TrackOperation;
import app.torlanor.TrackTarget;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class ShowTrackAction extends TrackOperation
{
   
   public ShowTrackAction()
   {
      super(MenuItem2.ADD_WAYPOINT_TRACK, 
         new TrackMenuType[]
      {
         TrackMenuType.CurrentTrackMenu, 
         TrackMenuType.OpenTrackMenu
      }
      );
   }

   @Override
   public void perform(AppHost app, TrackTarget target)
   {
      ValueChecks.requireNonNull(app,"Application must not be null!");
      ValueChecks.requireNonNull(target,"Track must not be null!");
      
      // Both branches build the same EntryOpener; only the open call differs.
      if(target.getTrack() != null)
      {
         EntryOpener opener = new EntryOpener(AppContext.getApplication().getBookmarks());
         opener.openTrack(target.getTrack());
         
      }
      else
      {
         EntryOpener opener = new EntryOpener(AppContext.getApplication().getBookmarks());
         opener.openEntry(new TrackEntry(target.getDisplayName()));
      }
         
   }

}
