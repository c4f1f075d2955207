/*
 * Command item that shows a chosen Colour as its caption and its background. Pressing it opens a
 * ColorListForm, and the color chosen there is written back through setColor, which repaints the
 * item and reports a state change.
 */
package ui.colors;

import app.ui.CommandItem;
import app.ui.Colorable;
import app.ui.SelectableCasts;
import colour.Colour;

import javax.microedition.lcdui.Item;

public class ColorItem extends CommandItem {

    private Colour color;

    // ===== STATIC FUNCTIONS =====

    static void paintItem(Item item, int currentColor) {
        // Only items that can be viewed as Colorable are painted; others are ignored.
        Colorable item2 = SelectableCasts.asColorable(item);
        if (item2!=null) {
            item2.setColor(currentColor);

            // 765 minus the red, green and blue bytes measures how far the color falls below full
            // brightness, and alpha is ignored. White gives 0 and so black text. Only colors whose
            // components sum to 716 or more fall under 50.
            int minCol = 255 * 3;
            int col = minCol - ((currentColor>>16)&0xFF) - ((currentColor>>8)&0xFF) - ((currentColor>>0)&0xFF);
            if (col<50) {
                // Black.
                col = 0xFF000000;
            }
            else {
                // White
                col = 0xFFFFFFFF;
            }

            item2.e(col);
        }
    }

    // ===== CONSTRUCTORS =====

    public ColorItem(String label, Colour defaultColor) {
        super(label,"");
        // Set initial color
        if (defaultColor==null) defaultColor = ColorPalette.defaultColor;
        setColor(defaultColor);
        applyCompactStyle();
    }

    // ===== OVERRIDDEN METHODS =====

    @Override
    protected void onPressed() {
        ColorListForm form = new ColorListForm() {
            @Override
            public void onColorChosen(Colour c) {
                ColorItem.this.setColor(c);
            }
        };
        form.showList();
    }

    // ===== METHODS =====

    public Colour getColor() {
        return this.color;
    }

    public void setColor(Colour c) {
        this.color = c;
        // c must not be null because its label and argb are read; the palette default stands in
        // when the constructor gets null.
        setCaption(c.label);
        ColorItem.paintItem(this,c.argb);
        notifyStateChanged();
    }

}
