package app.track4;

import app.geo.CoordinateEditor;
import app.geo2.Coordinate;
import app.poi.Poi;
import app.poi.PoiLocation;
import app.ui.Visualisation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.t0_2;
import javax.microedition.lcdui.z_2;

import shared.onyx.lang.StringTable;

/**
 * Form that edits a point's name, note and coordinate. The subclass handles CLOSE_COMMAND and
 * SAVE_COMMAND and reads the edited point with getPoi.
 */
public abstract class POIEditDialog extends z_2 implements CommandListener {
   public static final Command CLOSE_COMMAND = new Command(StringTable.back, 2, 0);
   public static final Command SAVE_COMMAND = new Command(StringTable.save, 4, 1);

   private final Poi poi;
   private final t0_2 nameField;
   private final t0_2 noteField;
   private final CoordinateEditor coordinateEditor;

   public POIEditDialog(String title, Poi poi) {
      super(title, Visualisation.NONE);
      this.poi = poi;
      String name = poi.getName();
      nameField = new t0_2(StringTable.name, name == null ? "" : name, 64, 0);
      String note = poi.getNote();
      noteField = new t0_2(StringTable.note, note == null ? "" : note, 256, 0);
      i(nameField);
      i(noteField);
      coordinateEditor = new CoordinateEditor(poi.getLocation() == null ? null : poi.getLocation().getCoordinate());
      coordinateEditor.attachTo(this);
      A(CLOSE_COMMAND);
      A(SAVE_COMMAND);
      z0(this);
   }

   /**
    * Returns the point with the entered name, note and coordinate, or null when the coordinate
    * fields do not parse.
    */
   public Poi getPoi() {
      Coordinate location = coordinateEditor.getLocation3();
      if (location == null) {
         return null;
      }
      poi.setName(nameField.D0().trim());
      poi.setNote(noteField.D0());
      poi.setLocation(new PoiLocation(location));
      return poi;
   }
}
