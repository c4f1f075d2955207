/*
 * Text field for a track name with an extra Automatic command that fills the field from the
 * current position. The command requires network access and a known location. It then geocodes on
 * the background executor while the ticker is shown, and on the UI thread opens a TrackNameDialog
 * whose chosen name replaces the field text.
 */
package app.track4;

import app.core.AppLog;
import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.geo2.Coordinate;
import app.service2.Geocoder;
import app.service2.Place;
import services.Services;
import app.ui3.AppController;
import app.ui.Popup;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemSelectListener;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;

public class TrackNameForm extends TextField {
   public Command generateNameItem;

   public TrackNameForm(String label, String value) {
      // Allows at most 100 characters.
      super(label, value, 100, 1);
      this.generateNameItem = new Popup(StringTable.automatic);
      this.addCommand(this.generateNameItem);
      // The listener runs on any item command without checking which command fired.
      this.setListener(new ItemSelectListener() {
         @Override
         public void onItemSelected(Command command, Item item) {
            if (!AppContext.isNetAvailable()) {
               AppLog.logNotice(StringTable.err0171AutoTrackNameInternet);
            } else {
               Coordinate location = AppContext.getApplication().getTrackView().getLocation();
               if (location != null) {
                  TrackNameForm.this.generateNameFromLocation(location);
               } else {
                  AppLog.logNotice(StringTable.err0172AutoTrackNamePosition);
               }

            }
         }
      });
   }

   // Looks up place names for the location in the background and offers them as track names.
   private void generateNameFromLocation(final Coordinate location) {
      TaskExecutor.runOn(new Runnable() {
         @Override
         public void run() {
            // Without a geocoder nothing happens, not even the ticker.
            Geocoder geocoder = Services.getInstance().createGeocoder();
            if (geocoder != null) {
               AppController.setTicker(true, StringTable.autoTrackName);
               try {
                  final Place[] places = geocoder.geocode(location);
                  // A null or empty result leaves the field unchanged and shows nothing.
                  if (places != null && places.length > 0) {
                     // The dialog is built and shown through runOnUi rather than on the background
                     // executor.
                     AppController.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                           (new TrackNameDialog(places) {
                              @Override
                              protected void onNameChosen(String name) {
                                 TrackNameForm.this.setText(name);
                              }
                           }).showNameDialog();
                        }
                     });
                  }
               } catch (Exception e) {
                  AppLog.logErrorTrace("autoGenerateTrackName", e);
               } finally {
                  // Cleared in finally, so an exception from geocoding does not leave the ticker
                  // running.
                  AppController.setTicker(false, (String)null);
               }

            }
         }
      }, ExecutorId.BACKGROUND);
   }
}
