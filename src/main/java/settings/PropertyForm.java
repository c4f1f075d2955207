/*
 * Builds a form of editable settings from the application's configuration. show creates a form for
 * a display mode and walks the property tree. Each entry's item goes into a collapsible group when
 * its style has a label, or straight onto the form otherwise. addProperties appends named
 * properties to an existing form with no change callback. addItem picks the item kind from the
 * property's filter first, then from its level.
 */
package settings;

import app.command.CommandBridge;
import app.core.AppLog;
import app.core.DisplayMode;
import app.core.MenuEntry;
import app.core.ObjectList;
import app.core.TextStyle;
import app.core.TextUtils2;
import app.core.IndexedAppender;
import app.core.TripleCallback;
import app.core2.AppRoot;
import app.prefs.PropertyValue;
import app.prefs.PropertyTree;
import app.prefs.PropertyVisitor;
import app.ui.ExpandableGroup;
import app.ui3.AppController;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

public class PropertyForm {

  ///////////////////////////////////////////////////////////////////////////

  private TripleCallback owner;
  private Form form;

  ///////////////////////////////////////////////////////////////////////////

  private PropertyForm(TripleCallback owner, String title, DisplayMode mode) {
    this.owner = owner;
    this.form = new Form(title);
    // The command listener below only resets the animation; saving is left to each item's own
    // commands.
    this.form.addCommand(AppController.cmdSelect);
    this.form.setItemStateListener(CommandBridge.createCommandListener());
    this.form.setCommandListener(new CommandListener() {
      public void commandAction(Command cmd, Displayable item) {
        form.resetAnimation();
      }
    });

    // Runs inside the constructor, so show displays a form that is already filled.
    fillProperties(mode);
  }

  ///////////////////////////////////////////////////////////////////////////

  public static void addProperties(Form p_form, String[] properties) {
    for (String property : properties) {
      addProperty(p_form, property);
    }
  }

  /**
   * A null value or property adds nothing. The label falls back to the name when the hint is null.
   */
  private static void addItem(TripleCallback owner, IndexedAppender<Item> form, MenuEntry property, String name, String value) {
    if (value == null || property == null) {
      return;
    }

    String label = property.hint;
    if (label == null) {
      label = name;
    }

    // A filter range wins over a value list, and either one wins over the level. For example, a
    // level 5 property whose filter has values becomes a ChoiceItem, not a color item.
    if (property.getFilter() != null && property.getFilter().getRange() != null) {
      form.append(new NumberItem(owner, property, name, label, value));
    }
    else if (property.getFilter() != null && property.getFilter().hasValues()) {
      form.append(new ChoiceItem(owner, property, name, label, value));
    }
    else {
      switch (property.level) {
        case 1:
          form.append(new EditItem(owner, property, name, label, value));
          break;

        case 2:
          // Without flag bit 4, a level 2 value is an on/off choice. With it, the value is shown
          // as editable text: the first on/off label for "true" and the second for anything else.
          if ((property.flags & 4) == 0) {
            form.append(new BooleanItem(owner, property, name, label, value));
          }
          else {
            if (value.equals("true")) {
              form.append(new EditItem(owner, property, name, label, StringTable.onOffOptions[0]));
            }
            else {
              form.append(new EditItem(owner, property, name, label, StringTable.onOffOptions[1]));
            }
          }
          break;

        case 3:
          form.append(new EditItem(owner, property, name, label, value));
          break;

        case 5:
          form.append(new ColorPropertyItem(owner, property, name, label, value));
          break;

        // Any level not listed here gets a plain text item, as levels 1 and 3 do.
        default:
          form.append(new EditItem(owner, property, name, label, value));
          break;
      }
    }
  }

  /**
   * Used by addProperties. Unknown names and properties with flag bit 1 are skipped. A lookup
   * error is logged per name, so one bad name does not stop the loop.
   */
  private static void addProperty(Form form, String name) {
    String value = "";
    MenuEntry property = null;

    try {
      property = AppRoot.getInstance().getConfig(name);
      if (property != null) {
        value = AppRoot.getInstance().getProperty(name);

        boolean systemProperty = ((property.flags & 1) != 0);

        if (!systemProperty) {
          // No owner is passed, so changes made here are not reported through onEntry.
          addItem(null, form, property, name, value);
        }
      }
    }
    catch (Exception ex) {
      AppLog.logErrorTrace("#Loading property(2) \"" + name + "\" failed!", ex);
    }
  }

  private void fillProperties(DisplayMode mode) {
    try {
      loadProperties(AppRoot.getInstance(), mode);
    }
    catch (Exception ex) {
      AppLog.logErrorTrace("Fill properties failed", ex);
    }
  }

  private void loadProperties(final AppRoot properties, DisplayMode mode) {
    form.deleteAll();

    PropertyTree tree = new PropertyTree(properties.getItems(mode));
    tree.visitAll(new PropertyVisitor() {
      public void visit(TextStyle style, ObjectList<PropertyValue> values) {
        ExpandableGroup group = null;

        // Styles with a null or empty label put their values straight onto the form.
        if (!TextUtils2.isNullOrEmpty(style.getLabel())) {
          group = new ExpandableGroup(style.getLabel(), null);
          group.attachTo(form);
        }

        for (PropertyValue property : values) {
          addPropertyItem(group != null ? group : form, properties, property);
        }
      }
    });
  }

  private void addPropertyItem(IndexedAppender<Item> itemContainer, AppRoot properties, PropertyValue entry) {
    String name = entry.getName();
    String value = properties.getProperty(name);
    MenuEntry property = entry.getNode();
    boolean systemProperty = ((property.flags & 1) != 0);
    // Entries whose node is the default config, and entries with flag bit 1, are left off the
    // form.
    boolean allowUndefined = (property == properties.defaultConfig || systemProperty);

    if (!allowUndefined) {
      addItem(owner, itemContainer, property, name, value);
    }
  }

  public static void show(TripleCallback owner, String title, DisplayMode mode) {
    PropertyForm form = new PropertyForm(owner, title, mode);
    form.form.showEffect(null);
  }

}
