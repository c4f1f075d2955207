/*
 * Shows a form listing three map items and, when OK is chosen, hands the selected item to
 * onCommandSelected; any command closes the form. showFor supplies an anonymous subclass that
 * reports the item and the map's nickName to the host's map command handler and looks up the
 * matching plugin in the host's map view. For a plugin configured as NORMAL, it renders the plugin
 * fullscreen and resets the application map view.
 */
package app.maps2;

import app.atlas.MapDescriptor2;
import app.core.AppLog;
import app.core.MenuItem2;
import app.core.Plugin;
import app.ui.ItemList;
import app.ui.Visualisation;
import shared.onyx.lang.StringTable;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.VisualisedForm;
import ui.menu.CommandCategory;
import ui.menu.CommandLookup;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public abstract class MapActionForm extends VisualisedForm {

    private ItemList nameField;

    public MapActionForm() {
        super(StringTable.mapQuickCommand, Visualisation.NONE);
        Command cancel = new Command(StringTable.cancel, 2, 0);
        Command ok = new Command(StringTable.ok, 4, 0);
        addCommand(ok);
        addCommand(cancel);
        nameField = new ItemList(StringTable.mapQuickCommand);
        nameField.addItem(MenuItem2.OPEN_MAP1);
        nameField.addItem(MenuItem2.OPEN_MAP2);
        nameField.addItem(MenuItem2.OPEN_MAP3);
        append(nameField);
        // The listener captures the local ok command, so only that exact instance triggers the
        // callback. Cancel and any other command just close the form without calling it.
        setCommandListener(new CommandListener() {
            @Override
            public void commandAction(Command cmd, Displayable c) {
                if (cmd == ok) {
                    // The cast relies on the list holding only MenuItem2 values, which holds
                    // because the three items added above are its only entries.
                    onCommandSelected((MenuItem2) nameField.getSelectedItem());
                }
                close();
            }
        });
    }

    public static void showFor(final AppHost host, final MapDescriptor2 map) {
        new MapActionForm() {
            @Override
            protected void onCommandSelected(MenuItem2 item) {
                try {
                    host.getMapCommandHandler().onResult(item, map.nickName);
                    Plugin m = CommandLookup.findByHelpInfo(
                            host.getMapView(), item);
                    // A missing plugin becomes an exception so the catch below logs it with the
                    // item's name. The map command handler has already been notified by this
                    // point.
                    if (m == null) {
                        throw new Exception("Command not found for '"
                                + item.getName() + "'!");
                    }
                    if (m.getConfig() == CommandCategory.NORMAL) {
                        host.getMapView().render(m, CommandCategory.FULLSCREEN);
                        AppContext.getApplication().getMapView().reset();
                    }
                } catch (Exception e) {
                    AppLog.logError(e.getMessage(), e);
                }
            }
        }.showEffect(null);
    }

    protected abstract void onCommandSelected(MenuItem2 item);
}
