/*
 * Setting picked from a fixed list taken from the property's filter, which also parses the stored
 * value into the initial selection. Command handling goes through PropertyItem. execute turns the
 * selection back into a string, notifies the owner and saves it.
 */
package settings;

import app.command.Executable;
import app.core.AppLog;
import app.core.MenuEntry;
import app.core.TripleCallback;
import app.core.ValueOptions;
import app.core2.AppRoot;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ItemSelectListener;

import shared.onyx.lang.StringTable;

class ChoiceItem extends ChoiceGroup implements ItemSelectListener, Executable {

  ValueOptions choices;
  PropertyItem support;

  ChoiceItem(TripleCallback onChange, MenuEntry property,
      String name, String label, String value) {
    super(label, 4, property.getFilter().getValues(), null);
    this.choices = property.getFilter();

    this.support = new PropertyItem(onChange, property, name, label, value);
    int index = 0;
    try {
      // If parseValue throws, setSelectedIndex is skipped, and the log message reports index 0.
      index = choices.parseValue(value);
      setSelectedIndex(index, true);
    }
    catch(Exception e) {
      AppLog.logErrorTrace("PropertyInit failed! property_name=\"" + name + "\" name=\"" +
        label + "\" value=\"" + value + "\" selected_idx=" + index, e);
    }

    setListener(this);
    support.appendCommands(this, true);
  }

  public void onItemSelected(Command cmd, Item item) {
    support.handleCommand(cmd, item);
  }

  public void execute() {
    final int index = getSelectedIndex();
    // Level 3 properties store the filter's formatted form of the index. Other levels store the
    // option text itself, e.g. index 2 of [a, b, c] saves "c".
    final String stringValue = (support.property.level == 3)
      ? choices.formatValue(index)
      : choices.getValues()[index];

    try {
      support.notifyChanged(stringValue);
      AppRoot.getInstance().setProperty(support.name, stringValue);
    }
    catch(Exception e) {
      AppLog.logFormattedError(StringTable.err0048SetProperty,
        new String[]{ support.name, stringValue }, e);
    }
  }

}
