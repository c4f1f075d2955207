/*
 * On/off setting shown as a two-entry choice group whose selection maps to the property strings
 * "true" and "false". Commands are routed through a shared PropertyItem helper. execute notifies
 * the owner and then writes the chosen string to the application properties.
 */
package settings;

import app.command.Executable;
import app.core.AppLog;
import app.core.TripleCallback;
import app.core.MenuEntry;
import app.core2.AppRoot;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ItemSelectListener;

import shared.onyx.lang.StringTable;

class BooleanItem extends ChoiceGroup implements ItemSelectListener, Executable {

  PropertyItem support;

  BooleanItem(TripleCallback onChange, MenuEntry property,
      String name, String label, String value) {
    super(label, 4, StringTable.onOffOptions, null);

    this.support = new PropertyItem(onChange, property, name, label, value);

    // Index 0 means "true"; any other value, including "True" in mixed case, selects index 1.
    if (value.equals("true")) {
      setSelectedIndex(0, true);
    }
    else {
      setSelectedIndex(1, true);
    }

    setListener(this);
    support.appendCommands(this, true);
  }

  public void onItemSelected(Command cmd, Item item) {
    support.handleCommand(cmd, item);
  }

  public void execute() {
    int selected = getSelectedIndex();
    // Mirrors the constructor's mapping: index 0 writes "true" and anything else writes "false".
    String stringValue = (selected == 0) ? "true" : "false";

    try {
      support.notifyChanged(stringValue);
      AppRoot.getInstance().setProperty(support.name, stringValue);
    }
    catch (Exception e) {
      AppLog.logFormattedError(StringTable.err0048SetProperty,
        new String[]{ support.name, stringValue }, e);
    }
  }
}
