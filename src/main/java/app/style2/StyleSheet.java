/*
 * Loads named line and fill styles from a properties file into a table and serves them as a
 * StyleProvider. The loading constructor reads the file through a FileJob into a ConfigTable,
 * registers a "default" style from the given defaults, then reads numbered style entries, so a
 * file entry named "default" replaces it. The apply methods rewrite styles in place with alpha
 * overrides and a line width multiplier, and do nothing when the tourApi flag was set. The static
 * getLineStyle falls back to the "default" style when a name has no line style.
 */
package app.style2;

import app.core.ConfigTable;
import app.core.StringMap;

import app.io.FileJob;

import colour.Colour;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class StyleSheet implements StyleProvider {

    /**
     * Style name to entry; a later addStyle with the same name replaces the earlier entry.
     */
    private Hashtable<String, StyleEntry> styles;

    /**
     * Taken from the tourApi flag; when true both apply methods change nothing and return false.
     */
    private boolean disabled;

    /**
     * Read from TextRenderLimit with -1 when absent; the no-argument constructor leaves it at 0.
     */
    private int textRenderLimit;

    /**
     * Scales line widths in applyLineStyle; 1.0 leaves widths as they are.
     */
    private double lineWidthMultiplier = 1.0;

    /**
     * -1 means no override; any other value is applied to the colour through Colour.withAlpha.
     */
    private int alphaLineColor = -1, alphaFillColor = -1;

    public StyleSheet(String diffPropsUrl, boolean tourApi) throws Exception {
        this(diffPropsUrl, tourApi,
                createDefaultLineStyle(),
                createDefaultFillStyle());
    }

    /**
     * In-memory sheet with only the built-in "default" style and no file; the alpha and width
     * overrides stay off.
     */
    public StyleSheet() {
        styles = new Hashtable<String, StyleEntry>();
        addStyle("default", createDefaultLineStyle(), createDefaultFillStyle());
    }

    public StyleSheet(String diffPropsUrl, boolean tourApi, LineStyle lineDefault, FillStyle fillDefault) throws Exception {
        disabled = tourApi;
        final ConfigTable cfg = new ConfigTable();
        // cfg is filled by this FileJob when execute runs, before loadConfig reads it.
        new FileJob(diffPropsUrl) {
            @Override
            protected void processStreams(InputStream in, OutputStream out, Object config) {
                cfg.load(in);
            }
        }.execute();
        styles = new Hashtable<String, StyleEntry>();
        // Registered before the file is read so a file style named "default" overrides it; with
        // both defaults null no default exists and getLineStyle throws for names lacking a line
        // style.
        if (lineDefault != null || fillDefault != null) {
            addStyle("default", lineDefault, fillDefault);
        }
        loadConfig(cfg);
    }


    private void loadConfig(ConfigTable cfg) throws Exception {
        textRenderLimit = cfg.getInt("TextRenderLimit", -1);
        // Styles are numbered from 0 without gaps: with style0.name and style1.name set but
        // style2.name missing, the loop stops after two styles and style3 is never read; a blank
        // name also stops it.
        int index = 0;
        while (true) {
            String sn = cfg.getString("style" + index + ".name");
            if (sn == null || sn.trim().length() == 0) {
                break;
            }
            // A missing or empty line or fill value yields null for that half of the entry.
            LineStyle ls = parseLineStyle(cfg.getString("style" + index + ".line"));
            FillStyle fs = parseFillStyle(cfg.getString("style" + index + ".fill"));
            addStyle(sn, ls, fs);
            index++;
        }
        lineWidthMultiplier = cfg.getDouble("LineWidthMultiplier", 1.0);
        alphaLineColor = cfg.getInt("AlphaLineColor", -1);
        alphaFillColor = cfg.getInt("AlphaFillColor", -1);
    }

    private static FillStyle createDefaultFillStyle() {
        FillStyle fill;
        fill = new FillStyle();
        fill.color = 0xAA505080;
        return fill;
    }

    private static LineStyle createDefaultLineStyle() {
        LineStyle line;
        line = new LineStyle();
        line.color = 0xDDFF0000;
        line.width = 3;
        return line;
    }


    private static FillStyle parseFillStyle(String cfgValue) throws Exception {
        if (cfgValue == null || cfgValue.length() == 0) {
            return null;
        }
        // The value is itself a key/value list parsed by StringMap, from which color is read with
        // getRequiredInt.
        ConfigTable itemProps = new StringMap(cfgValue);
        FillStyle fillStyle = new FillStyle();
        fillStyle.color = itemProps.getRequiredInt("color");
        return fillStyle;
    }

    /**
     * Wrapper that rethrows the checked exceptions of getLineStyleThrow unchecked, so callers need
     * no throws clause.
     */
    public static LineStyle getLineStyle(StyleProvider styles, String name) {
        try {
            LineStyle ls = getLineStyleThrow(styles, name);
            return ls;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Looks up the name, then falls back to the "default" entry when the named entry is missing or
     * has no line style, and throws when that gives none; e.g. a name with only a fill style still
     * gets the default line.
     */
    private static LineStyle getLineStyleThrow (StyleProvider styles, String name) throws Exception {
        if (styles == null) {
            throw new Exception("getLineStyleThrow: styles==null!");
        }
        LineStyle lineStyle = null;
        StyleEntry sd = styles.getStyle(name);
        if (sd != null) {
            lineStyle = sd.getLineStyle();
        }
        if (lineStyle == null) {
            sd = styles.getStyle("default");
            if (sd == null) {
                throw new Exception("#No line style defintion for \""
                        + name
                        + "\" and no \"default\" style "
                        + "definition either.");
            } else {
                lineStyle = sd.getLineStyle();
                if (lineStyle == null) {
                    throw new Exception("#No drawing style defintion for \""
                            + name
                            + "\" and no \"default\" style does "
                            + "not contain a line style either.");
                }
            }
        }
        return lineStyle;
    }

    private static LineStyle parseLineStyle(String cfgValue) throws Exception {
        if (cfgValue == null || cfgValue.length() == 0) {
            return null;
        }
        ConfigTable itemProps = new StringMap(cfgValue);
        LineStyle lineStyle = new LineStyle();
        // The width is read with getRequiredHexInt and the colour with getRequiredInt.
        lineStyle.width = itemProps.getRequiredHexInt("linewidth");
        lineStyle.color = itemProps.getRequiredInt("color");
        return lineStyle;
    }

    public boolean applyFillStyle(FillStyle fillStyle) {
        if (disabled) return false;
        boolean modified = false;
        if (alphaFillColor != -1) {
            fillStyle.color = Colour.withAlpha(fillStyle.color, 24, alphaFillColor);
            modified = true;
        }
        return modified;
    }

    /**
     * Returns true only if at least one override changed the style, which is what makes
     * StyleProviderChain stop.
     */
    public boolean applyLineStyle(LineStyle lineStyle) {
        if (disabled) return false;
        boolean modifications = false;
        if (alphaLineColor != -1) {
            lineStyle.color = Colour.withAlpha(lineStyle.color, 24, alphaLineColor);
            modifications = true;
        }
        if (lineWidthMultiplier != 1.0) {
            // Scales and rounds half up: width 3 with multiplier 1.5 gives (int)(4.5 + 0.5) = 5.
            lineStyle.width = (int) (lineStyle.width * lineWidthMultiplier + 0.5);
            modifications = true;
        }
        return modifications;
    }

    public int getTextRenderLimit() {
        return textRenderLimit;
    }

    public StyleEntry getStyle(String name) {
        return styles.get(name);
    }

    /**
     * The entry holds the given objects themselves, so later in-place changes, e.g. by
     * applyLineStyle, are seen through it.
     */
    public void addStyle(String sn, final LineStyle line, final FillStyle fill) {
        styles.put(sn, new StyleEntry() {
            public FillStyle getFillStyle() {
                return fill;
            }

            public LineStyle getLineStyle() {
                return line;
            }
        });
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write throw rethrow(t) and the
        // compiler sees the method end there.
        throw (T) thrown;
    }

}
