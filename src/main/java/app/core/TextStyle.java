/*
 * Holds a DisplayMode, a label and a size, and offers shared presets, each built by a factory
 * method on a DisplayMode constant. The fields are private with getters only. The presets are
 * public static and not final, so other code can reassign them.
 */
package app.core;

public final class TextStyle {
    public static TextStyle STANDARD_DEFAULT = DisplayMode.STANDARD.createDefaultItem();
    public static TextStyle ALTERNATE_DEFAULT = DisplayMode.ALTERNATE.createDefaultItem();
    public static TextStyle PRESET_F = DisplayMode.COMPACT.createDefaultItem();
    public static TextStyle PRESET_G;
    public static TextStyle PRESET_H;
    public static TextStyle PRESET_I;
    public static TextStyle PRESET_J;
    public static TextStyle PRESET_K;
    public static TextStyle PRESET_L;
    public static TextStyle PRESET_3D;
    public static TextStyle PLAIN_EXPERT;
    public static TextStyle PRESET_STORAGE;
    public static TextStyle FROZEN_COLOR_DEFAULT;
    public static TextStyle MINIMAL_DEFAULT;
    public static TextStyle PRESET_DISPLAY;
    public static TextStyle PRESET_S;

    private DisplayMode family;
    private String label;
    private int size;

    static {
        // The static block runs after the three presets initialised in their declarations, and
        // assigns the rest in textual order.
        PRESET_G = DisplayMode.WIDE.createDefaultItem();
        PRESET_H = DisplayMode.WIDE.createColorItem();
        PRESET_I = DisplayMode.WIDE.createExpertItem();
        PRESET_J = DisplayMode.LARGE.createDefaultItem();
        PRESET_K = DisplayMode.SMALL.createDefaultItem();
        PRESET_L = DisplayMode.SMALL.createExpertItem();
        PRESET_3D = DisplayMode.PLAIN.createDefaultItem();
        PLAIN_EXPERT = DisplayMode.PLAIN.createExpertItem();
        PRESET_STORAGE = DisplayMode.FROZEN_EXPERT.createDefaultItem();
        FROZEN_COLOR_DEFAULT = DisplayMode.FROZEN_COLOR.createDefaultItem();
        MINIMAL_DEFAULT = DisplayMode.MINIMAL.createDefaultItem();
        PRESET_DISPLAY = DisplayMode.FULL.createDefaultItem();
        PRESET_S = DisplayMode.NONE.createDefaultItem();
    }

    public TextStyle(DisplayMode family, String label, int size) {
        this.family = family;
        this.label = label;
        this.size = size;
    }

    public DisplayMode getFamily() {
        return this.family;
    }

    public String getLabel() {
        return this.label;
    }

    public int getSize() {
        return this.size;
    }
}
