/*
 * Lets the user type a new group name or pick an existing one from a list, then reports the choice
 * through onGroupSelected and closes via the subclass's hide. A typed name takes precedence over
 * the list selection. The last chosen name is kept in a static field shared by all instances and
 * is preselected the next time a form lists it.
 */
package app.maps2;

import app.core.ObjectList;
import app.core2.IconLoader;
import app.ui3.AppController;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Displayable;

public abstract class MapGroupSelectForm extends Form implements CommandListener {

    /**
     * cmdSelect serves as the dismiss command: commandAction hides the form without reporting when
     * it fires.
     */
    private final static Command cancelCommand = AppController.cmdSelect;
    private final static Command addCommand = new Command("Hinzufügen", 4, 1);
    /**
     * Set only after a successful selection and null until then, so nothing is preselected on
     * first use.
     */
    private static String lastGroup;

    private ChoiceGroup groupList = null;
    private TextField nameField = new TextField("Neue Gruppe", "", 32, 1);

    public MapGroupSelectForm(ObjectList<String> groups) {
        super("Kartengruppen");
        append(nameField);
        append(new Spacer(5, 5));

        groupList = new ChoiceGroup("oder bestehende Kartengruppe wählen", 4);
        int s = groups.size();
        for (int i = 0; i < s; i++) {
            String name = (String) groups.elementAt(i);
            groupList.append(name, IconLoader.getMapIcon(true, true, false, false));
            if (name.equals(lastGroup)) {
                groupList.setSelectedIndex(i, true);
            }
        }
        append(groupList);

        addCommand(addCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public abstract void onGroupSelected(String name);

    @Override
    public abstract void hide();

    @Override
    public void commandAction(Command cmd, Displayable item) {
        if (cmd == cancelCommand) {
            hide();
        } else if (cmd == addCommand) {
            String name = nameField.getString();
            if (name == null || name.length() <= 0) {
                // With an empty text field the list selection is used. An out-of-range index, such
                // as -1 from an empty list, leaves the form open and reports nothing.
                int index = groupList.getSelectedIndex();
                if (index < 0 || index >= groupList.size()) {
                    return;
                }
                name = groupList.getString(index);
            }
            // The callback runs before lastGroup is updated and before hide.
            onGroupSelected(name);
            lastGroup = name;
            hide();
        }
    }

}
