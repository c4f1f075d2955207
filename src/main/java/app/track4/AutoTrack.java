/*
 * Builds an in-memory track for automatic recording from two stored integers and an app setting,
 * returning null when auto tracking is off or any step throws.
 */
package app.track4;

import settings.AppSettings;
import app.core2.AppRoot;
import app.track3.Track;
import app.track3.TrackErrorConfig;

public class AutoTrack
{
   public static Track createAutoTrack()
   {
      try
      {
         int length = AppRoot.getInstance().getInt("auto track length");
         int mode = AppRoot.getInstance().getInt("auto track mode");

         if (length == 0 || mode == 0 || AppSettings.instance.isAutoTrackEnabled() == false)
         {
            return null;
         }

         Track track = new Track(TrackErrorConfig.getInstance().withFlags(true, false), (String) null);
         track.setAutoSave(false);

         // A negative length passes the guard above and leaves the point count uncapped.
         if(length>=1)
            track.setMaxPoints(length);

         return track;
      }
      catch(Exception e)
      {
         return null;
      }
   }
}
