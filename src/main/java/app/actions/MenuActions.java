package app.actions;

import app.core.DisplayMode;

/**
 * Registry of the menu actions in display order.
 */
public final class MenuActions {
   /**
    * Array order is the display order, and a mode may appear in only one entry; the instances are
    * created once and shared by all callers.
    */
   private static final AbstractMenuAction[] ACTIONS = new AbstractMenuAction[] {
      new ShowDialogAction(DisplayMode.STANDARD),
      new ShowWindowAction(DisplayMode.ALTERNATE),
      new LaunchToolAction(DisplayMode.COMPACT),
      new LaunchToolAction(DisplayMode.WIDE),
      new LaunchToolAction(DisplayMode.LARGE),
      new LaunchToolAction(DisplayMode.SMALL),
      new LaunchToolAction(DisplayMode.PLAIN),
      new LaunchToolAction(DisplayMode.FROZEN_EXPERT),
      new LaunchToolAction(DisplayMode.FROZEN_COLOR),
      new RunUpdateAction(DisplayMode.MINIMAL),
      new LaunchToolAction(DisplayMode.FULL),
      new LaunchToolAction(DisplayMode.NONE)
   };

   // returns a fresh array on each call
   public static AbstractMenuAction[] getActions() {
      // Cloning keeps callers from reordering or replacing entries of the shared array; the action
      // objects themselves are not copied.
      return ACTIONS.clone();
   }
}
