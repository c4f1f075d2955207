/*
 * Free-text setting backed by a text field with a 999-character limit. Unlike the other setting
 * items, execute does its work on a LightThread named after the property. It saves only a
 * non-empty value that the property's filter accepts; any other value is dropped without a
 * message.
 */
package settings;

import app.command.Executable;
import app.core.MenuEntry;
import app.core.TextUtils2;
import app.core.TripleCallback;
import app.core2.LightThread;
import app.core2.AppRoot;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ItemSelectListener;
import javax.microedition.lcdui.TextField;

import shared.onyx.lang.StringTable;

class EditItem extends TextField implements ItemSelectListener, Executable {

  PropertyItem support;

  EditItem(TripleCallback onChange, MenuEntry property, String name,
      String label, String value) {
    // Flag bit 4 selects constraint 0 and all other properties get 1. That is the same bit that
    // makes PropertyForm show level 2 values here.
    super(label, value, 999, 
      ((property.flags & 4) != 0) ? 0 
      : 1 );

    this.support = new PropertyItem(onChange, property, name, label, value);
    setListener(this);
    if (property.level == 3)
    {
      setInputType(12290);
    }
    // Passing false lets PropertyItem add the reset command unless flag bit 2 is set.
    support.appendCommands(this, false);
  }

  public void onItemSelected(Command cmd, Item item) {
    support.handleCommand(cmd, item);
  }

  public void execute() {
    LightThread workThread = new LightThread(TextUtils2.fillTemplate(StringTable.err0047EditProperty,
        new String[] { support.name })) {

      public void doWork() {
        String stringValue = EditItem.this.getString();

        if (support.property != null && stringValue.length() > 0 &&
            support.property.matchesFilter(stringValue)) {
          
          support.notifyChanged(stringValue);
          AppRoot.getInstance().setProperty(support.name, stringValue);
        }
      }
    };
    workThread.start();
  }
}
