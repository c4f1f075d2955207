/*
 * File browser set up for track files. Each reload first announces the browser through the
 * application's event registry. Deletions go through a consumable event, so another listener can
 * take over a delete and stop the default one.
 */
package app.track4;

import app.ui3.FileBrowser;

import javax.microedition.lcdui.Command;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.Event;

public abstract class TrackFileChooser extends FileBrowser {
   /**
    * The extensions handed to the browser: .pk packages are listed together with .trk and .gpx
    * tracks.
    */
   private static final String[] ALL_EXTENSIONS = new String[]{".trk", ".pk", ".gpx"};
   private static final String[] TRACK_EXTENSIONS = new String[]{".trk", ".gpx"};

   public TrackFileChooser(String path, Command[] commands) {
      super(StringTable.chooseTrack, path, 31, ALL_EXTENSIONS, new DetailFormatter(), commands);
   }

   @Override
   public void reload() {
      // Dispatched before super.reload, so listeners receive the browser before its listing is
      // rebuilt.
      AppContext.getApplication().getEventRegistry().dispatch(AppEventListener.trackDialogOpened, this);
      super.reload();
   }

   // Deletes the file only if no listener consumed the event.
   @Override
   protected void deleteFile(String path) {
      Event event = AppEventListener.trackDeleted.createConsumable();
      AppContext.fireEvent(event, path);
      if (!event.isConsumed()) {
         super.deleteFile(path);
      }

   }
}
