package app.track4;

import app.core.AppLog;
import app.geo.CoordinateEditor;
import app.geo2.Coordinate;
import app.poi.Poi;
import app.poi.PoiLocation;
import app.service2.ResultListener;
import app.ui.CommandItem;
import app.ui.Visualisation;
import app.ui3.AppController;
import fendelor.apps.common.AppContext;
import services.Services;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

/**
 * Form that edits a point's name, note, image and coordinate; the image is a photo taken with
 * the camera or picked from the gallery. The subclass handles CLOSE_COMMAND and SAVE_COMMAND and
 * reads the edited point with getPoi.
 */
public abstract class POIEditDialog extends VisualisedForm implements CommandListener {
   public static final Command CLOSE_COMMAND = new Command(StringTable.back, 2, 0);
   public static final Command SAVE_COMMAND = new Command(StringTable.save, 4, 1);

   private final Poi poi;
   private final TextField nameField;
   private final TextField noteField;
   private final CoordinateEditor coordinateEditor;
   private final StringItem imageItem;
   private String imagePath;

   public POIEditDialog(String title, Poi poi) {
      super(title, Visualisation.NONE);
      this.poi = poi;
      String name = poi.getName();
      nameField = new TextField(StringTable.name, name == null ? "" : name, 64, 0);
      String note = poi.getNote();
      noteField = new TextField(StringTable.note, note == null ? "" : note, 256, 0);
      append(nameField);
      append(noteField);
      imagePath = poi.getImagePath();
      imageItem = new StringItem(StringTable.image, imagePath == null ? "" : imagePath);
      append(imageItem);
      append(new CommandItem(StringTable.camera) { protected void onPressed() { fetchImage(true); } });
      append(new CommandItem(StringTable.gallery) { protected void onPressed() { fetchImage(false); } });
      coordinateEditor = new CoordinateEditor(poi.getLocation() == null ? null : poi.getLocation().getCoordinate());
      coordinateEditor.attachTo(this);
      addCommand(CLOSE_COMMAND);
      addCommand(SAVE_COMMAND);
      setCommandListener(this);
   }

   /**
    * The camera writes its photo into the points' folder, the gallery hands over a stored one; the
    * image's file URL is shown and kept for the point. A photo that could not be had (null) changes
    * nothing.
    */
   private void fetchImage(boolean camera) {
      ResultListener listener = new ResultListener() {
         public void onResult(final String path) {
            if (path != null) {
               AppController.runOnUi(new Runnable() { public void run() { imagePath = path; imageItem.setText(path); } });
            }
         }
      };
      try {
         String folder = AppContext.getApplication().getDirectory("pois");
         if (camera) {
            Services.getInstance().createImageLoader().takePhoto(listener, folder);
         } else {
            Services.getInstance().createImageLoader().pickImage(listener, folder);
         }
      } catch (Exception ex) {
         AppLog.logErrorTrace(StringTable.image, ex);
      }
   }

   /**
    * Returns the point with the entered name, note, image and coordinate, or null when the coordinate
    * fields do not parse.
    */
   public Poi getPoi() {
      Coordinate location = coordinateEditor.getLocation();
      if (location == null) {
         return null;
      }
      poi.setName(nameField.getString().trim());
      poi.setNote(noteField.getString());
      if (imagePath != null) {
         poi.setImagePath(imagePath);
      }
      poi.setLocation(new PoiLocation(location));
      return poi;
   }
}
