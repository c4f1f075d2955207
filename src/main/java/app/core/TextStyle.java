package app.core;

/**
 * Immutable style made of a DisplayMode family, a label and a size.
 */
public final class TextStyle {
    /**
     * The first three presets are built in field order; the rest are built in the static block
     * that follows.
     */
    public static TextStyle STANDARD_DEFAULT = DisplayMode.STANDARD.createDefaultItem();
    public static TextStyle ALTERNATE_DEFAULT = DisplayMode.ALTERNATE.createDefaultItem();
    public static TextStyle COMPACT_DEFAULT = DisplayMode.COMPACT.createDefaultItem();
    public static TextStyle WIDE_DEFAULT;
    public static TextStyle WIDE_COLOR;
    public static TextStyle WIDE_EXPERT;
    public static TextStyle LARGE_DEFAULT;
    public static TextStyle SMALL_DEFAULT;
    public static TextStyle SMALL_EXPERT;
    public static TextStyle PLAIN_DEFAULT;
    public static TextStyle PLAIN_EXPERT;
    public static TextStyle FROZEN_EXPERT_DEFAULT;
    public static TextStyle FROZEN_COLOR_DEFAULT;
    public static TextStyle MINIMAL_DEFAULT;
    public static TextStyle FULL_DEFAULT;
    public static TextStyle NONE_DEFAULT;

    private DisplayMode family;
    private String label;
    private int size;

    static {
        WIDE_DEFAULT = DisplayMode.WIDE.createDefaultItem();
        WIDE_COLOR = DisplayMode.WIDE.createColorItem();
        WIDE_EXPERT = DisplayMode.WIDE.createExpertItem();
        LARGE_DEFAULT = DisplayMode.LARGE.createDefaultItem();
        SMALL_DEFAULT = DisplayMode.SMALL.createDefaultItem();
        SMALL_EXPERT = DisplayMode.SMALL.createExpertItem();
        PLAIN_DEFAULT = DisplayMode.PLAIN.createDefaultItem();
        PLAIN_EXPERT = DisplayMode.PLAIN.createExpertItem();
        FROZEN_EXPERT_DEFAULT = DisplayMode.FROZEN_EXPERT.createDefaultItem();
        FROZEN_COLOR_DEFAULT = DisplayMode.FROZEN_COLOR.createDefaultItem();
        MINIMAL_DEFAULT = DisplayMode.MINIMAL.createDefaultItem();
        FULL_DEFAULT = DisplayMode.FULL.createDefaultItem();
        NONE_DEFAULT = DisplayMode.NONE.createDefaultItem();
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
