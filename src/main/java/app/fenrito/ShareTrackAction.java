/*
 * Hands a track's name to the platform sharing service. It is offered in the open and current
 * track menus only when such a service exists. perform checks every input and the service before
 * the single share call.
 */
package app.fenrito;

import app.core.MenuItem2;
import app.core.ValueChecks;

import app.media.PlatformServices;

import app.service2.Label;

import app.torlanor.TrackMenuType;
import app.torlanor.TrackOperation;
import app.torlanor.TrackTarget;

import fendelor.apps.common.AppHost;

public class ShareTrackAction extends TrackOperation
{
   public ShareTrackAction()
   {
      super(MenuItem2.NMS_SEND_ALT, 
         new TrackMenuType[]
      {
         TrackMenuType.OpenTrackMenu, 
         TrackMenuType.CurrentTrackMenu
      }
      );
   }

   @Override
   public boolean isVisible()
   {
      return PlatformServices.getInstance().getSharingService() != null;
   }

   @Override
   public void perform(AppHost app, TrackTarget target)
   {
      ValueChecks.requireNonNull(app,"Application must not be null!");
      ValueChecks.requireNonNull(target,"Track must not be null!");
      ValueChecks.requireNonNull(target.getDisplayName(),
         "Track path must not be null!");
      ValueChecks.requireNonNull(PlatformServices.getInstance().getSharingService(),
         "Sharing service must not be null!");

      // The service is fetched again rather than reused from the check above, and the Label
      // carries the target's display name.
      PlatformServices.getInstance().getSharingService().share(new Label(target.getDisplayName()));

   }

}
