/*
 * Shared helper that each setting item delegates to. It decides which commands an item gets and
 * answers those commands. It also reports a new value to the owner callback before the item saves
 * it. The reset command goes through a confirmation prompt whose confirm step is handled by
 * RemoveConfirm.
 */
package settings;

import app.core.AppLog;
import app.core.MenuEntry;
import app.core.TripleCallback;
import app.core2.AppRoot;
import app.ui.Popup;
import app.ui3.AppActions;
import app.ui3.AppController;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;

import shared.onyx.lang.StringTable;

class PropertyItem {

  ///////////////////////////////////////////////////////////////////////////

  private static final Command removeCommand = new Popup(StringTable.reset,
    8, 2);

  private static final Command infoCommand = new Popup("?",
    5);

  ///////////////////////////////////////////////////////////////////////////

  private TripleCallback owner;
  MenuEntry property;

  String name;
  private String value;

  ///////////////////////////////////////////////////////////////////////////

  PropertyItem(TripleCallback onChange, MenuEntry property, String name, String label,
    String value) {
    this.owner = onChange;
    this.property = property;

    this.name = name;
    this.value = value;
  }

  ///////////////////////////////////////////////////////////////////////////

  private static void confirmRemove(TripleCallback cb, AppRoot p, String name) {
    // Clears the current screen before the prompt. Flag bit 8 adds a restart notice above the
    // reset question.
    AppController.getPlatform().setCurrent(null);

    boolean restartRequired = false;
    MenuEntry entry = p.getConfig(name);
    if (entry != null && (entry.flags & 8) != 0) {
      restartRequired = true;
    }

    String message = (restartRequired ? StringTable.restartAndExit + "\n\n" : "") +
      StringTable.confirmResetProperty;

    AppActions.showPrompt(name, message, new RemoveConfirm(cb, name, p, restartRequired));
  }

  /**
   * A host command takes the place of reset. Otherwise reset is added only when isChoiceGroup is
   * false and flag bit 2 is clear. The info command is added whenever the property has a caption.
   */
  void appendCommands(Item item, boolean isChoiceGroup) {
    if (property.getHost() != null) {
      item.addCommand(property.getHost().getCommand());
    }
    else if (!isChoiceGroup && (property.flags & 2) == 0) {
      item.addCommand(removeCommand);
    }

    if (property.caption != null) {
      item.addCommand(infoCommand);
    }
  }

  /**
   * Checks the host, reset and info commands in that order and returns false for any other
   * command.
   */
  boolean handleCommand(Command cmd, Item item) {
    if (property.getHost() != null && cmd == property.getHost().getCommand()) {
      property.getHost().getAction().apply();
      return true;
    }

    if (cmd == removeCommand) {
      try {
        confirmRemove(owner, AppRoot.getInstance(), name);
      }
      catch (Exception e) {
        AppLog.logErrorTrace("#ERR remove Property \"" + name + "\"", e);
      }
      return true;
    }

    if (cmd == infoCommand) {
      AppActions.showNotice(property != null ? "\"" + property.hint + "\"" : "",
        property.caption);

      return true;
    }

    return false;
  }

  /**
   * Does nothing when there is no owner. The old value is read before the caller saves, so the
   * owner sees the change, e.g. ("x", "1", "2"). Errors from the owner are logged, not thrown.
   */
  public void notifyChanged(String newValue) {
    if (owner != null) {
      try {
        String oldValue = AppRoot.getInstance().getProperty(name);
        owner.onEntry(name, oldValue, newValue);
      }
      catch (Exception error) {
        AppLog.logErrorTrace("requestNotifyPropertyChanged failed " + name + " error: " +
          error.getMessage(), error);
      }
    }
  }
}
