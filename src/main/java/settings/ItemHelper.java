/*
 * Bridges menu actions and list rows. appendItems turns each enabled action into a list row with
 * its icon and description, storing the action as the row's payload. executeAction later
 * dispatches on whatever payload the selected row carries.
 */
package settings;

import app.actions.AbstractMenuAction;
import app.core.AppLog;
import app.core2.IconLoader;
import app.menu2.MenuRow;
import app.ui.ListItemData;
import ui.menu.AbstractMenuCommand;
import ui.menu.CommandContext;

import javax.microedition.lcdui.List;

import fendelor.apps.common.AppContext;

public final class ItemHelper {

  public static void appendItems(List screen, AbstractMenuAction[] actions) {
    if (actions == null) {
      return;
    }

    // Disabled actions are skipped, so row positions need not match positions in the actions
    // array.
    for (AbstractMenuAction action : actions) {
      if (action.isEnabled()) {
        screen.addItem(createItem(action));
      }
    }
  }

  /**
   * Returns true when a command or menu row was run. It returns false for a null selection or
   * payload, an unknown payload type, or a command that threw, and that error is logged.
   */
  public static boolean executeAction(ListItemData sel, Object delegate) {
    if (sel != null && sel.payload != null) {
      if (sel.payload instanceof AbstractMenuCommand) {
        AbstractMenuCommand command = (AbstractMenuCommand) sel.payload;
        try {
          command.execute(new CommandContext(AppContext.getApplication(), delegate), command);
          return true;
        }
        catch (Exception e) {
          AppLog.logError("Execution of '" + command.getName() + "' failed! " + e.getMessage(), e);
        }
      }
      else if (sel.payload instanceof MenuRow) {
        ((MenuRow) sel.payload).getItemDef().fire(delegate);
        return true;
      }
    }
    return false;
  }

  public static ListItemData createItem(AbstractMenuAction action) {
    ListItemData item = new ListItemData(action.getName(), IconLoader.getIconSmall(action.getDescriptor().getKind().getIcon()), action.getDescription(), -1, false, true);
    item.payload = action;
    return item;
  }
}
