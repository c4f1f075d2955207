/*
 * Chooses where track files live: a resolved tracks location when the stored "use ape dir" value
 * is 1 and scoped storage is off, otherwise the application's tracks directory. In the first case,
 * the FTP config also gets the directory part of the resolved path.
 */
package app.track4;

import settings.AppSettings;
import app.core2.AppRoot;
import ftp.FtpConfig;
import app.io.FileJob;
import fendelor.apps.common.AppContext;

final public class TrackStorage
{
   public static String tracksDirectory()
   {
      if(useApeDirectory()==true)
      {
            return AppContext.getApplication().resolveText("tracks");
      }
      else
            return AppContext.getApplication().getDirectory("tracks");
   }

   public static void writeTracksDirectory(FtpConfig config)
   {
      if(useApeDirectory())
      {
         String ape=AppContext.getApplication().resolveText("tracks");
         
         if(ape!=null && ape.length()>0)
            config.addProperty("tracks",FileJob.directoryOf(ape));
      }
   }
   
   private static boolean useApeDirectory() {
	   if (AppSettings.isScopedStorage()) {
		   return false;
	   }
	   return AppRoot.getInstance().getInt("use ape dir")==1;
   }
}
