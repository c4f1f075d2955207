/*
 * Screen listing the palette's colors as choice items, each painted with its own color. Choosing
 * an item hides the form and hands the color to onColorChosen, which subclasses supply. The delete
 * command on an item removes that color from the palette and rebuilds the list. The add command
 * opens a ColorPickerForm whose saved color is added to the palette before the list is rebuilt, so
 * the list mirrors ColorPalette after each change.
 */
package ui.colors;

import app.ui.ChoiceItem;
import app.ui.Visualisation;
import app.ui.Popup;
import app.ui3.AppController;
import colour.Colour;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

/**
 * A list of colors.
 * User-defined colors have an 'x' command to remove them from the list.
 */
public abstract class ColorListForm extends VisualisedForm implements CommandListener {
    private static final Command addCommand = new Command(StringTable.newColor,4,1);

    /**
     * One instance is shared by all items, so the identity check in onItemSelected tells it apart
     * from the select command.
     */
    private static final Popup deleteCommand = new Popup("x",8,99);

    // ===== PRIVATE METHODS =====

    private ChoiceItem createItem(final Colour colour) {
        ChoiceItem i = new ChoiceItem(colour.label) {
            @Override
            public void onItemSelected(Command cmd, Item source) {
                if (cmd == deleteCommand) {
                    // Delete item from customColors.
                    ColorPalette.getInstance().removeUserColor(colour);
                    // Refresh list to show the new data
                    ColorListForm.this.refreshList();
                }
                else {
                    ColorListForm.this.hide();
                    // Pass the chosen color on
                    ColorListForm.this.onColorChosen(colour);
                }
            }
        };
        // Paint background
        ColorItem.paintItem(i,colour.argb);
        // Only colors with enabled set get the delete command; ColorPalette's preset constants
        // pass false, so they cannot be removed from here.
        if (colour.enabled) {
            i.addCommand(deleteCommand);
        }
        return i;
    }

    private void refreshList() {
        // Clear list items
        deleteAll();
        // Create and add color items to form
        Colour[] colors = ColorPalette.getInstance().getColors();
        // Walks the array backwards, so the last color in the palette, the most recently appended
        // one, is listed first.
        for (int i = colors.length-1;i>=0;i--) {
            Colour color = colors[i];
            ChoiceItem item = createItem(color);
            append(item);
        }
    }

    // ===== ABSTRACT METHODS =====

    public abstract void onColorChosen(Colour colour);

    // ===== CONSTRUCTORS =====

    public ColorListForm() {
        super(StringTable.chooseColor,Visualisation.NONE);
        addCommand(AppController.cmdSelect);
        addCommand(addCommand);
        setCommandListener(this);
        // The list is filled during construction, so it is complete before showList displays it.
        refreshList();
    }

    // ===== METHODS =====

    public void showList(){
        showEffect(null);
    }

    @Override
    public void hide() {
        close();
    }

    @Override
    public void commandAction(Command command, Displayable screen) {
        // The select command only closes the form; a color is chosen through item selection
        // instead.
        if (command== AppController.cmdSelect) {
            // Cancel
            hide();
        }
        else if (command==addCommand){
            ColorPickerForm form = new ColorPickerForm() {
                @Override
                public void onColorSelected(Colour color) {
                    ColorPalette.getInstance().addUserColor(color);
                    ColorListForm.this.refreshList();
                }
            };
            form.showPicker();
        }
    }
}
