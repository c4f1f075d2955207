/*
 * Lets the user change a track's activity type. perform shows an ActivityForm preset with the
 * track's current type, and the chosen Terrain is applied to that same track through the base
 * class's applyInBackground.
 */
package app.fenrito;

import app.core.MenuItem2;
import app.core.ValueReceiver;

import app.model.Terrain;

import recording.ActivityForm;

import app.track3.Track;
import app.track3.TrackUtils;

import app.torlanor.TrackMenuType;
import app.torlanor.TrackOperation;
import app.torlanor.TrackTarget;

import fendelor.apps.common.AppHost;

public class EditTrackAction extends TrackOperation
{
   
   public EditTrackAction()
   {
      super(MenuItem2.OPEN_TRACK_LAST, 
         new TrackMenuType[]
         {
            TrackMenuType.OpenTrackMenu
         }, 
         true);
   }
   
   private void applyEdit(AppHost app, final Track track, final Terrain terrain)
   {
      applyInBackground(app, track, new ValueReceiver<Track>()
      {
         @Override
         public void apply(Track loaded)
         {
            TrackUtils.applyActivityType(track, terrain);
         }   
      });
   }

   @Override
   public void perform(final AppHost app, TrackTarget target)
   {
      final Track track = target.getTrack();
      final ActivityForm form =  new ActivityForm(track.getActivityType())
      {
         @Override
         protected void onSelect(Terrain terrain)
         {
            applyEdit(app, track, terrain);
         }
         
      };
      form.showEffect(null);
   }

}
