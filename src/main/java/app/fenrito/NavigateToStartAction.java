/*
 * Menu action that starts platform navigation to the first point of the current or currently
 * recording track. It is offered only when the platform provides a navigation service.
 */
package app.fenrito;

import app.core.MenuItem2;

import app.media.PlatformServices;

import app.service2.Navigator;

import app.track3.TrackPoint;

import app.torlanor.TrackMenuType;
import app.torlanor.TrackOperation;
import app.torlanor.TrackTarget;

import fendelor.apps.common.AppHost;

public class NavigateToStartAction extends TrackOperation
{
   public NavigateToStartAction()
   {
      super(MenuItem2.DISTANCE_START, 
         new TrackMenuType[]
      {
         TrackMenuType.CurrentTrackMenu, 
         TrackMenuType.CurrentRecordingTrackMenu
      }
      );
   }

   @Override
   public boolean isVisible()
   {
      // The service is looked up again in perform rather than relying on this check.
      return PlatformServices.getInstance().getNavigation() != null;
   }

   @Override
   public void perform(AppHost app, TrackTarget target) throws Exception
   {
      // Each failure ends in an exception, checked in this order: no track, a track with no
      // points, then no navigation service.
      if(target.getTrack() != null)
      {
         if(target.getTrack().getPointCount() > 0)
         {
            TrackPoint start = target.getTrack().getPoint(0);
            Navigator listener = PlatformServices.getInstance().getNavigation();
            if(listener != null)
            {
               // Navigates to the track's first point; the from argument is null.
               listener.navigate(null, start);
            }
            else
            {
               throw new Exception("Navigation wird nicht unterstützt!");
            }
         }
         else
         {
            throw new Exception("Track is empty!");
         }
      }
      else
      {
         throw new Exception("Not Track is opened!");
      }
   }

}
