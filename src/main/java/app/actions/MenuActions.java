/*
 * Builds one fixed, ordered array of twelve menu actions when the class loads and hands out copies
 * of it.
 */
package app.actions;

import app.core.DisplayMode;

/**
 * Registry of the menu actions in display order.
 */
public final class MenuActions {
   /**
    * Each action is created once; ShowPropertyFormAction serves nine of the entries, told apart
    * only by the descriptor passed in.
    */
   private static final AbstractMenuAction[] ACTIONS = new AbstractMenuAction[] {
      new ShowDialogAction(DisplayMode.STANDARD),
      new ShowWindowAction(DisplayMode.ALTERNATE),
      new ShowPropertyFormAction(DisplayMode.COMPACT),
      new ShowPropertyFormAction(DisplayMode.WIDE),
      new ShowPropertyFormAction(DisplayMode.LARGE),
      new ShowPropertyFormAction(DisplayMode.SMALL),
      new ShowPropertyFormAction(DisplayMode.PLAIN),
      new ShowPropertyFormAction(DisplayMode.FROZEN_EXPERT),
      new ShowPropertyFormAction(DisplayMode.FROZEN_COLOR),
      new ShowSoundSettingsAction(DisplayMode.MINIMAL),
      new ShowPropertyFormAction(DisplayMode.FULL),
      new ShowPropertyFormAction(DisplayMode.NONE)
   };

   // returns a fresh array on each call
   public static AbstractMenuAction[] getActions() {
      // The clone copies only the array, so callers may reorder it freely while sharing the same
      // action objects.
      return ACTIONS.clone();
   }
}
