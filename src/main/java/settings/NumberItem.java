/*
 * Numeric setting bounded by the range from the property's filter, starting from the stored text.
 * The base RangeSetting sees each command before PropertyItem. execute writes the current number
 * back as a decimal string after notifying the owner.
 */
package settings;

import app.command.Executable;
import app.core.AppLog;
import app.core.MenuEntry;
import app.core.TripleCallback;
import app.core2.AppRoot;
import app.settings.RangeSetting;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;

import shared.onyx.lang.StringTable;

class NumberItem extends RangeSetting implements Executable {

  PropertyItem support;

  NumberItem(TripleCallback onChange, MenuEntry property, String name,
    String label, String value) {
    super(label, property.getFilter().getRange(), 0);

    setValueFromText(value);
    this.support = new PropertyItem(onChange, property, name, label, value);
    this.support.appendCommands(this, true);
  }

  public void onItemSelected(Command cmd, Item item) {
    super.onItemSelected(cmd, item);
    support.handleCommand(cmd, item);
  }

  public void execute() {
    // Concatenating with "" gives the plain decimal form, e.g. 15 saves "15".
    final String stringValue = "" + getValue();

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
