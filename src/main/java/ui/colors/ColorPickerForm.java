/*
 * Form for defining a color from four choice lists of percentages (red, green, blue and opacity)
 * plus a name. A change in any list rebuilds the color and shows it in a ColorItem. A change to
 * the ColorItem itself sets each list to the percentage closest to its component. showPicker
 * remembers the current screen and hide returns to it, so showPicker must run before either
 * command is used. Save hides the form and passes the shown color to onColorSelected, which
 * subclasses provide.
 */
package ui.colors;

import app.core.AppLog;
import app.ui.EntryGroup;
import app.ui3.AppController;
import colour.Colour;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

public abstract class ColorPickerForm extends Form implements CommandListener, ItemStateListener {

    private static final Command saveCommand = new Command(StringTable.save,4,1);

    private ChoiceGroup redChoice;
    private ChoiceGroup greenChoice;
    private ChoiceGroup blueChoice;
    private ChoiceGroup alphaChoice;
    private ColorItem colorItem;
    private TextField nameField;
    /**
     * Re-entry guard: setColor and setSelectedIndex called inside itemStateChanged can cause
     * further notifications, and while this is true those return at once.
     */
    private boolean updating;
    /**
     * Set by showPicker and restored by hide; it stays null if the form is shown some other way.
     */
    private Displayable previousDisplay;

    // ===== CONSTRUCTORS =====

    public ColorPickerForm() {
        super(StringTable.defineColor);


        addCommand(AppController.cmdSelect);
        addCommand(saveCommand);
        setCommandListener(this);

        // Receive item change notifications
        setItemStateListener(this);

        // Create color selection combo boxes
        String[] params = new String[11];
        // Offers 0, 10, ... 100 in each list. The selected string is parsed back as a number
        // later, so every entry must stay numeric.
        for (int i = 0; i < 11; i++) {
            params[i] = ""+(i*10);
        }
        redChoice = new ChoiceGroup(StringTable.colorRed,4,params,null);
        greenChoice = new ChoiceGroup(StringTable.colorGreen,4,params,null);
        blueChoice = new ChoiceGroup(StringTable.colorBlue,4,params,null);
        alphaChoice = new ChoiceGroup("%",4,params,null);

        // Lay out the four component selectors together
        EntryGroup.fourItems(redChoice,greenChoice,blueChoice,alphaChoice).attachTo(this);

        // Color display and editing ..

        colorItem = new ColorItem(StringTable.currentColor,null);
        // Add it to the form
        append(colorItem);
        // Text box for color name
        nameField = new TextField(StringTable.colorName,"", 50, 1);
        append(nameField);
        // Update combo boxes when entering the form
        itemStateChanged(colorItem);
    }

    // ===== PRIVATE METHODS =====

    private static void selectClosest(ChoiceGroup choice, int val) {
        // Converts 0..255 to a percentage by integer division. Example: 200 gives 20000/255 = 78,
        // and the distances to 70 and 80 are 8 and 2, so "80" at index 8 is chosen. Ties keep the
        // earlier, lower option because the comparison is strict.
        int valPercent = (val * 100) / 255;
        int count = choice.size();
        int minDiff = 9999;
        int minDiffIndex = -1;
        for (int i = 0; i < count; i++) {
            String part = choice.getString(i);
            int v2 = Integer.parseInt(part);
            // Note: val*100/255
            v2 -= valPercent;
            if (v2 < 0) v2 = -v2;
            if (v2 < minDiff) {
                minDiff = v2;
                minDiffIndex = i;
            }
        }
        // With an empty list nothing is selected.
        if (minDiffIndex >= 0) {
            choice.setSelectedIndex(minDiffIndex, true);
        }
    }

    // ===== ABSTRACT METHODS =====

    public abstract void onColorSelected(Colour color);

    // ===== METHODS =====

    public void showPicker() {
        previousDisplay = AppController.getPlatform().getCurrent();
        AppController.getPlatform().setCurrent(this);
    }

    // ===== OVERRIDDEN METHODS =====

    @Override
    public void itemStateChanged(Item current) {
        if (updating) return;
        try {
            // The flag is set inside try, so the finally block clears it even when parsing or
            // setColor throws.
            updating = true;

            if (current==colorItem) {
                // Fetch color selection values from the color object
                Colour color = colorItem.getColor();
                // Replace the shown color with a copy of it
                colorItem.setColor(new Colour(color.argb,color.label));
                // Set other color selections
                selectClosest(redChoice,color.getRed());
                selectClosest(greenChoice,color.getGreen());
                selectClosest(blueChoice,color.getBlue());
                selectClosest(alphaChoice,color.getAlpha());
            }
            else {
                // One of the color component values has changed. Update color in the color selector item
                String tempName = nameField.getString();
                // An empty name falls back to the new-color label.
                if (tempName==null || tempName.length()==0) tempName = StringTable.newColor;
                // Calculate the color value for the selected items
                int r = Integer.parseInt(redChoice.getString(redChoice.getSelectedIndex()));
                int g = Integer.parseInt(greenChoice.getString(greenChoice.getSelectedIndex()));
                int b = Integer.parseInt(blueChoice.getString(blueChoice.getSelectedIndex()));
                int a = Integer.parseInt(blueChoice.getString(alphaChoice.getSelectedIndex()));
                // 0 ... 100 -> 0 ... 255
                r = (r * 255) / 100;
                g = (g * 255) / 100;
                b = (b * 255) / 100;
                a = (a * 255) / 100;
                int newColor = Colour.argb(r,g,b,a);
                // Update color property in the control
                colorItem.setColor(new Colour(newColor,tempName));
            }
        }
        catch (Exception e) {
            // Log the exception only
            AppLog.logError("#ColorChanged",e);
        }
        finally {
            updating = false;
        }
    }

    @Override
    public void hide() {
        AppController.getPlatform().setCurrent(previousDisplay);
    }

    @Override
    public void commandAction(Command command, Displayable d) {
        if (command==AppController.cmdSelect) {
            // Cancel
            hide();
        }
        else if (command==saveCommand) {
            // Returns to the remembered screen first, then passes the color currently shown in the
            // item.
            hide();
            Colour color = colorItem.getColor();
            onColorSelected(color);
        }
    }
}
