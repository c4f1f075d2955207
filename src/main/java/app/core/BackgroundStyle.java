/*
 * Pairs an optional image resource name with a color mapper, and offers a set of shared preset
 * instances. The two string constructors build a one-entry ColorMap that maps a source hex color
 * (white unless given) to the target color. The third constructor takes any ColorMapper as is.
 * Both fields are private and have no setters, so the getters return exactly what was passed in.
 */
package app.core;

import app.color.ColorMap;
import app.color.ColorMapper;

public class BackgroundStyle {
    public static BackgroundStyle PRESET_WHITE_GRADIENT = new BackgroundStyle("background_verlauf.svg", "#FFFFFF");
    /**
     * Passing white as the source explicitly gives the same mapping as the two-argument form
     * would.
     */
    public static BackgroundStyle PRESET_DARK_GRADIENT = new BackgroundStyle("background_verlauf.svg", "#053868", "#FFFFFF");
    public static BackgroundStyle PRESET_GREEN_GRADIENT = new BackgroundStyle("background_verlauf.svg", "#00FF00");
    public static BackgroundStyle PRESET_BLUE_PLAIN = new BackgroundStyle((String) null, "#053868");
    public static BackgroundStyle PRESET_EMPTY_BLUE = new BackgroundStyle("background_empty.svg", "#053868");
    public static BackgroundStyle PRESET_EMPTY_BLUE_SELECTED = new BackgroundStyle("background_empty_selected.svg", "#053868");
    /**
     * Mixes hex-to-hex mappings with addHexMapping entries, whose targets are packed int color
     * values. Several source colors all map to one target.
     */
    public static BackgroundStyle PRESET_TABLE_THEME = new BackgroundStyle((String) null, new ColorMap().addHexToHexMapping("#000000", "#FFFFFF").addHexToHexMapping("#010202", "#FFFFFF").addHexMapping("#FFFFFF", -16435096).addHexMapping("#00FF00", -16435096).addHexMapping("#FF0000", -16435096));
    /**
     * An alias for the same instance, not a copy, so both names always refer to one object.
     */
    public static BackgroundStyle PRESET_DEFAULT = PRESET_WHITE_GRADIENT;
    /**
     * Uses an empty image name, which is a different value from the null used by the plain
     * presets.
     */
    public static BackgroundStyle PRESET_EMPTY_DARK_TEXT = new BackgroundStyle("", new ColorMap().addMapping(-16777216, -16435096));
    public static BackgroundStyle PRESET_EMPTY_LIGHT_TEXT = new BackgroundStyle("", new ColorMap().addMapping(-16777216, -5723992));
    public static BackgroundStyle PRESET_SMALL_GRADIENT = new BackgroundStyle("background_verlauf_small.svg", "#FFFFFF");
    /**
     * Same arguments as PRESET_SMALL_GRADIENT, but a separate instance, so the two are not
     * reference-equal.
     */
    public static BackgroundStyle PRESET_SMALL_GRADIENT_ALT = new BackgroundStyle("background_verlauf_small.svg", "#FFFFFF");
    public static BackgroundStyle PRESET_GREY_GRADIENT = new BackgroundStyle("background_verlauf_grau.svg", "#FFFFFF");
    public static BackgroundStyle PRESET_GREY_GRADIENT_SMALL = new BackgroundStyle("background_verlauf_grau_small.svg", "#FFFFFF");
    public static BackgroundStyle PRESET_GREY_GREEN_GRADIENT = new BackgroundStyle("background_verlauf_grau.svg", "#00FF00");
    public static BackgroundStyle PRESET_GREY_GREEN_GRADIENT_SMALL = new BackgroundStyle("background_verlauf_grau_small.svg", "#00FF00");
    private String imageName;
    private ColorMapper fill;

    public BackgroundStyle(String imageName, String color) {
        // White is the default source color that gets replaced.
        this(imageName, color, "#FFFFFF");
    }

    public BackgroundStyle(String imageName, String color, String sourceColor) {
        // Argument order flips here: the source color comes first in the mapping and the target
        // color second.
        this(imageName, new ColorMap().addHexToHexMapping(sourceColor, color));
    }

    public BackgroundStyle(String imageName, ColorMapper fill) {
        this.imageName = imageName;
        this.fill = fill;
    }

    public String getImageName() {
        return this.imageName;
    }

    public ColorMapper getPaint() {
        return this.fill;
    }

    @Override
    public String toString() {
        // Built from hashCode, which this class does not override, so two styles with the same
        // image and colors print differently.
        StringBuilder sb = new StringBuilder();
        sb.append("State@");
        sb.append(hashCode());
        return sb.toString();
    }
}
