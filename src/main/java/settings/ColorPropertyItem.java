/*
 * Color setting. The stored string is resolved through the shared palette for display. On execute,
 * the current color is written back as a hex string after the owner is notified. Commands go
 * through PropertyItem, but the base ColorItem sees each command first.
 */
package settings;

import app.command.Executable;
import app.core.AppLog;
import app.core.MenuEntry;
import app.core.TripleCallback;
import app.core2.AppRoot;
import ui.colors.ColorItem;
import ui.colors.ColorPalette;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;

import shared.onyx.lang.StringTable;

class ColorPropertyItem extends ColorItem implements Executable {

  PropertyItem support;

  ColorPropertyItem(TripleCallback onChange, MenuEntry property, String name,
    String label, String value) {
    super(label, null);

    setColor(ColorPalette.getInstance().findColor(value));
    this.support = new PropertyItem(onChange, property, name, label, value);
    this.support.appendCommands(this, true);
  }

  public void onItemSelected(Command cmd, Item item) {
    // The base class handles its own commands before PropertyItem checks for the host, reset and
    // info commands.
    super.onItemSelected(cmd, item);
    support.handleCommand(cmd, item);
  }

  public void execute() {
    String stringValue = getColor().hexString();

    try {
      support.notifyChanged(stringValue);
      AppRoot.getInstance().setProperty(support.name, stringValue);
    }
    catch (Exception e) {
      AppLog.logFormattedError(StringTable.err0048SetProperty,
        new String[] { support.name, stringValue }, e);
    }
  }
}
