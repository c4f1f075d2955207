/*
 * Collapsible group holding one checkbox per POI type from PoiCatalog, each shown beside its icon.
 * The title shows how many are checked out of the total. attachTo builds the checkboxes, and until
 * then the group is empty. The updating flag separates changes made in code from user changes.
 * Only a user toggle, which runs updateTitle with updating false, calls onSelectionChanged;
 * rebuildCheckboxes and setSelectedIds refresh the title with the flag set. Each checkbox keeps
 * its PoiType in data, and checkboxesById maps type id to checkbox so selections can be restored
 * by id.
 */
package app.filters;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.ObjectList;
import app.poi2.PoiCatalog.PoiType;
import app.ui.CheckItem;
import app.ui.EntryGroup;
import app.ui.ExpandableGroup;
import app.ui.ItemEntry;

import java.util.HashMap;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

import shared.onyx.lang.StringTable;

public abstract class CategoryFilterForm extends ExpandableGroup
{
   private ObjectList<app.ui.CheckItem> checkboxes = new ObjectList<app.ui.CheckItem>();
   private HashMap<Integer, app.ui.CheckItem> checkboxesById = new HashMap<Integer, app.ui.CheckItem>();
   private static String title2 = StringTable.poiCategories;
   private boolean updating;
   public CategoryFilterForm()
   {
      // The count in this first title is replaced by updateTitle once the checkboxes exist.
      super(title2+" (10/10)", new Item[0], false);
   }
   private void rebuildCheckboxes()
   {
      updating = true;
      for (PoiType poiType : app.poi2.PoiCatalog.getInstance().getPoiTypes())
      {
         // Types without an icon file fall back to "wp.svg".
         Image image = app.bootstrap.AppBootstrap.getHandler().loadImage(
               app.bootstrap.AppBootstrap.getHandler().getResources().centeredSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, poiType.getIconFile() != null ? poiType.getIconFile() : "wp.svg");
         ImageItem imageItem = new ImageItem(null, image, 0, null);
         final app.ui.CheckItem checkbox = new app.ui.CheckItem(poiType.getName(), null, true)
         {
            protected void onActivated()
            {
               updateTitle(getSelectedIds());
            }
         };
         // getSelectedIds reads the type id back from this field, so data must hold the PoiType.
         checkbox.data = poiType;
         checkboxes.add(checkbox);
         checkboxesById.put(new Integer(poiType.getId()), checkbox);
         append(new EntryGroup(new ItemEntry[] {
               new ItemEntry(imageItem, 1), new ItemEntry(checkbox, 99) }));
      }
      // Passes the ids of the checked boxes, so the title matches the checkboxes as created.
      updateTitle(getSelectedIds());
      updating = false;
   }
   private void updateTitle(ObjectList<Integer> selectedCategories)
   {
      // The listener is called before the title changes, and only when the change did not come
      // from code inside this class.
      if (!updating)
         onSelectionChanged(selectedCategories);
      int cnt = selectedCategories.size();
      // The checked count is padded to two digits: 3 of 12 gives "(03/12)", while 12 of 12 gives
      // "(12/12)"; the total is not padded.
      String counter = cnt < 10 ? "0" : "";
      counter += cnt;
      setTitle(title2+" ("+counter+"/"+checkboxes.size()+")");
   }
   public void attachTo(Form dlg)
   {
      super.attachTo(dlg);
      rebuildCheckboxes();
   }
   public ObjectList<Integer> getSelectedIds()
   {
      // Ids come back in checkbox order, which is catalog order, whatever order setSelectedIds
      // received them in; the result is empty when nothing is checked.
      ObjectList<Integer> result = new ObjectList<Integer>();
      for (app.ui.CheckItem checkbox : checkboxes)
      {
         if (checkbox.isChecked())
            result.add(((PoiType)checkbox.data).getId());
      }
      return result;
   }
   protected abstract void onSelectionChanged(ObjectList<Integer> selectedCategories);
   /**
    * Checks exactly the given boxes and unchecks the rest, and refreshes the title without
    * notifying the listener. Unknown ids are logged and skipped.
    */
   public void setSelectedIds(ObjectList<Integer> categories)
   {
      updating = true;
      // Clearing all boxes first makes the result depend only on the given ids; a duplicate id
      // just checks the same box twice.
      for (app.ui.CheckItem checkbox : checkboxes)
         checkbox.setChecked(false);
      for (Integer categoryId : categories)
      {
         CheckItem checkbox = checkboxesById.get(categoryId);
         if (checkbox != null)
            checkbox.setChecked(true);
         else
            AppLog.logErrorLine("No checkbox found for category \""+categoryId+"\"!");
      }
      updateTitle(getSelectedIds());
      updating = false;
   }
}
