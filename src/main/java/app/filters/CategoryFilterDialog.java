/*
 * Builds a form holding a weather checkbox and a category checkbox group. It reports changes to
 * the subclass through onWeatherChanged and onCategoriesChanged. buildItems runs from the
 * constructor, so the abstract callbacks can be reached before subclass fields are initialised;
 * both inner listeners stay silent until categoryForm has been assigned. setSelection later pushes
 * a new state into both controls.
 */
package app.filters;

import app.core.ObjectList;

import javax.microedition.lcdui.Form;

import shared.onyx.lang.StringTable;

public abstract class CategoryFilterDialog extends Form
{
   private CategoryFilterForm categoryForm;
   private app.ui.CheckItem weatherCheckbox;
   public CategoryFilterDialog(ObjectList<Integer> selectedCategories, boolean showWather)
   {
      super(StringTable.poiCategories);
      buildItems(selectedCategories, showWather);
   }
   protected void buildItems(ObjectList<Integer> selectedCategories, boolean showWeather)
   {
      try
      {
         weatherCheckbox = new app.ui.CheckItem(StringTable.showPois, null, true)
         {
            protected void onActivated()
            {
               // categoryForm is assigned only after this checkbox is built and added, so the null
               // check keeps early activations from reaching the subclass.
               if (categoryForm != null)
                  onWeatherChanged(weatherCheckbox.isChecked());
            }
         };
         weatherCheckbox.setChecked(showWeather);
         append(weatherCheckbox);
         categoryForm = new CategoryFilterForm()
         {
            protected void onSelectionChanged(ObjectList<Integer> selectedCategories)
            {
               // Reads the ids from the form at call time rather than using the passed list; both
               // come from getSelectedIds.
               if (categoryForm != null)
                  onCategoriesChanged(getSelectedIds());
            }
         };
         categoryForm.setPersistence("poicategories.item", app.bootstrap.AppBootstrap.getHandler().getSettings());
         categoryForm.setCollapsed(false);
         // attachTo creates the checkboxes, so it must come before setSelectedIds; before that,
         // every id would be logged as unknown.
         categoryForm.attachTo(this);
         categoryForm.setSelectedIds(selectedCategories);
      }
      catch (Exception e)
      {
         // A failure is only logged, leaving the dialog partly built with whichever items were
         // already appended.
         app.core.AppLog.logErrorTrace(e.getMessage(), e);
      }
   }
   protected abstract void onWeatherChanged(boolean show);
   protected abstract void onCategoriesChanged(ObjectList<Integer> selectedCategories);
   public void setSelection(ObjectList<Integer> categories, boolean showWeather)
   {
      // setSelectedIds does not notify onCategoriesChanged, so a programmatic change does not echo
      // back to the subclass.
      categoryForm.setSelectedIds(categories);
      weatherCheckbox.setChecked(showWeather);
   }
}
