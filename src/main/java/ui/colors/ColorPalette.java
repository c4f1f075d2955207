package ui.colors;

import app.core.AppLog;
import app.core.TextUtils2;
import app.core2.AppRoot;
import app.ui3.AppController;
import colour.Colour;

import java.util.Vector;

import shared.onyx.lang.StringTable;

/**
 * Holds the list of available colors, including user-defined ones.
 */
public class ColorPalette {

    /**
     * Colours created with false here are presets: they are not serialized and their list items
     * get no delete command.
     */
    public static final Colour presetColorC = new Colour(0xA0F020F0, StringTable.colorMagenta, false);     // Magenta
    public static final Colour presetColorD = new Colour(0xA0F01F03, StringTable.colorRed, false);    // Bright red
    public static final Colour presetColorE = new Colour(0xA00000F0, StringTable.colorBlue, false);    // Blue
    public static final Colour presetColorF = new Colour(0xA04BFF04, StringTable.colorGreen, false);    // Green
    public static final Colour presetColorG = new Colour(0xA0F9F003, StringTable.colorYellow, false);    // Yellow
    public static final Colour presetColorH = new Colour(0xFFFD7B1C, StringTable.colorOrange, false);    // Orange

    public static final Colour basicBlack = new Colour(0xFF000000, StringTable.colorBlack, false);        // black
    public static final Colour basicWhite = new Colour(0xFFFFFFFF, StringTable.colorWhite, false);        // white
    public static final Colour presetColorK = new Colour(0xFF00A2E8, StringTable.colorTurquoise, false);     // Dark turquoise
    public static final Colour presetColorL = new Colour(0xFF99D9EA, StringTable.colorLightTurquoise, false);     // Light turquoise
    public static final Colour presetColorM = new Colour(0xFFB5E61D, StringTable.colorYellowGreen, false);     // Yellow-Green
    public static final Colour presetColorN = new Colour(0xFFA349A4, StringTable.colorPurple, false);     // Purple
    public static final Colour presetColorO = new Colour(0xA0053868, StringTable.colorDarkBlue, false);     // Dark blue
    public static final Colour presetColorP = new Colour(0xFF000000 | AppController.fixedWidthLimit, StringTable.menu, false);

    /**
     * Fallback for a missing colour and for out-of-range indexes.
     */
    public static final Colour defaultColor = presetColorC;

    private static ColorPalette me;

    // ===== FIELDS =====

    private Colour[] colorList;
    private Vector customColors = new Vector();

    // ===== PRIVATE METHODS =====

    /**
     * Finds a color from list for given integer id.
     * @param id index of the color in the list
     * @return the color found or the default color
     */
    private Colour colorAt(int id) {
        // Indexes beyond the list give the default colour; a negative index is not caught here.
        return (id<colorList.length) ? colorList[id] : defaultColor;
    }

    /**
     * Returns singleton instance of this class.
     * @return the shared instance
     */
    public static ColorPalette getInstance() {
        if (me==null) {
            me = new ColorPalette();
        }
        return me;
    }

    /**
     * Stores only colours flagged enabled, as appended by Colour, which loadUserColors reads back
     * as value,name pairs separated by semicolons.
     */
    private String serialize() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i<colorList.length; i++) {
            Colour c = colorList[i];
            if (c.enabled) {
                c.appendTo(buf);
            }
        }
        return buf.toString();
    }

    private ColorPalette() {
        // Presets are loaded first so the palette is usable even if reading stored colours fails.
        resetDefaults();
        try {
            // Colors may have been set in previous application runs.
            // Read from storage if previous values exists
            String data = AppRoot.getInstance().getProperty("color.usercolors");
            if (data!=null && data.length()>0) {
                loadUserColors(data);
            }
        }
        catch (Exception e) {
            // A corrupt stored entry is logged and loading stops there; entries already read stay
            // in the palette.
            AppLog.logErrorTrace("#getUserColors",e);
            rebuildList();
        }
    }

    private boolean addColor(Colour c) {
        // Duplicate check relies on Colour equality, so adding the same colour twice leaves a
        // single entry.
        if (customColors.contains(c)) {
            return false;
        }
        customColors.addElement(c);
        return true;
    }

    private void addAllColors(Colour[] colors) {
        for (int i = 0;i<colors.length;i++) {
            addColor(colors[i]);
        }
        // The list array is replaced only after all additions.
        rebuildList();
    }

    private void resetDefaults() {
        customColors.removeAllElements();
        addAllColors(new Colour[]{
                presetColorC,
                presetColorD,
                presetColorE,
                presetColorF,
                presetColorG,
                presetColorH,
                basicBlack,
                basicWhite,
                presetColorK,
                presetColorL,
                presetColorM,
                presetColorN,
                presetColorP,
                presetColorO

        });
    }

    private void loadUserColors(String data) {
        // Stored colours are added after the presets, so indexes of presets do not change with
        // user colours.
        resetDefaults();
        // Data separated by semicolons
        String[] colors = TextUtils2.split(data,';',9999);
        for (int i = 0; i<colors.length; i++) {
            String c = colors[i];
            // Color int and name separated by comma
            String[] parts = TextUtils2.split(c,',',2);
            int value = Integer.parseInt(parts[0]);
            String name = parts[1];
            // Add color to pallette
            addColor(new Colour(value,name));
        }
        rebuildList();
    }

    /**
     * Builds a new array instead of changing the old one, so arrays already returned by getColors
     * are not altered.
     */
    private void rebuildList() {
        int size = customColors.size();

        String[] names = new String[size];
        int[] colors = new int[size];

        // Copy the colors into the list array
        Colour[] list = new Colour[size];
        for (int i = 0; i<size; i++) {
            Colour c = (Colour) customColors.elementAt(i);
            list[i] = c;
        }
        this.colorList = list;
    }

    // ===== METHODS =====

    /**
     * Finds color corresponding to given String.
     * <P>
     * A string starting with "#" is a hexadecimal color value, any other
     * string is an index in the color list.
     *
     * @param colorStr the color value or index
     * @return the color found, a new color or the default color
     */
    public Colour findColor(String colorStr) {
        // Hex values matching an existing colour return that instance, keeping its name; unknown
        // values get a new colour named by its hex code.
        if (colorStr.startsWith("#")) {
            // Custom color code
            int argb = Colour.parseHex(colorStr);
            // Find a color with given value
            Colour[] colors = getColors();
            for (int i = 0; i<colors.length; i++) {
                Colour c = colors[i];
                if (c.argb==argb) return c;
            }
            // Not in the list, create a new color instance
            return new Colour(argb,Colour.toHex(argb));
        }
        else {
            // Index in the color list
            int id = Integer.parseInt(colorStr);
            // Indexes refer to the shared instance's list, not to this object's.
            return ColorPalette.getInstance().colorAt(id);
        }
    }

    public Colour[] getColors() {
        return colorList;
    }

    public boolean addUserColor(Colour c) {
        boolean added = addColor(c);
        rebuildList();
        // Serialize as text
        try {
            String data = serialize();
            // Store to app properties
            if (data.length()>0) {
                AppRoot.getInstance().setString("color.usercolors",data);
            }
        }
        catch (Exception e) {
            AppLog.logErrorTrace("#setUserColors",e);
        }
        return added;
    }

    public boolean removeUserColor(Colour c) {
        // Stored at once, also empty when the last user colour is removed.
        boolean removed = customColors.removeElement(c);
        rebuildList();
        AppRoot.getInstance().setString("color.usercolors", serialize());
        return removed;
    }
}
