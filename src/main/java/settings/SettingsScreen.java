/*
 * Top-level settings list that fills itself with the enabled menu actions. It runs the selected
 * row's action on any command except close and tracks whether a change needs a restart. As the
 * change callback, it sets a flag when a restart-flagged property gets a new value. Close shows a
 * restart notice once and clears the flag. A static item set, when present, indexes the rows after
 * each fill.
 */
package settings;

import app.actions.AbstractMenuAction;
import app.actions.MenuActions;
import app.core.MenuEntry;
import app.core.TripleCallback;
import app.core2.AppRoot;
import app.menu2.MenuContainer;
import app.ui.ExpandableList;
import app.ui.ListItemData;
import app.ui3.AppActions;
import app.ui3.AppController;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.ItemSet;

public class SettingsScreen extends ExpandableList implements TripleCallback,
  CommandListener {

  ///////////////////////////////////////////////////////////////////////////

  private static final Command closeCommand = AppController.cmdSelect;
  /**
   * Shared by all instances. After clearCache drops it, setupScreen skips indexing until getCache
   * creates a new one.
   */
  private static ItemSet cache = new ItemSet();

  ///////////////////////////////////////////////////////////////////////////

  private boolean changed;

  ///////////////////////////////////////////////////////////////////////////

  public SettingsScreen() {
    super(StringTable.settings, 3);

    addCommand(closeCommand);
    setCommandListener(this);

    setupScreen();
  }

  public static MenuContainer getCache() {
    if (cache == null) {
      cache = new ItemSet();
    }
    return cache;
  }

  public static void clearCache() {
    cache = null;
  }

  ///////////////////////////////////////////////////////////////////////////

  public void resetDisplay() {
    showEffect(null);
  }

  /**
   * Only properties with flag bit 8 count, and only when the value differs: "a" to "b" sets
   * changed, but "a" to "a" does not. Lookup errors are ignored.
   */
  public void onEntry(String name, String oldValue, String newValue) {
    try {
      MenuEntry property = AppRoot.getInstance().getConfig(name);
      if (newValue != null && property != null &&
          (property.flags & 8) != 0 &&
          !newValue.equals(oldValue)) {
        changed = true;
      }
    }
    catch (Exception e) {
    }
  }

  public void commandAction(Command cmd, Displayable screen) {
    if (cmd == closeCommand) {
      saveIfChanged();
      return;
    }

    ListItemData selected = getItemAt(getSelectedIndex());

    ItemHelper.executeAction(selected, this);
  }

  public void saveIfChanged() {
    resetVisualisation();

    if (changed) {
      AppActions.showNotice(StringTable.question, StringTable.restartToApply);
      changed = false;
    }
  }

  public void reload() {
    setupScreen();
  }
  
  public void setupScreen() {
    clearItems();
    AbstractMenuAction[] items = MenuActions.getActions();
    ItemHelper.appendItems(this, items);
    if (cache != null) {
      cache.indexItems(this);
    }
  }
}
