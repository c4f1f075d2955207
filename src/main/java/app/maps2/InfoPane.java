/*
 * Draws a header panel over the map with a title slot and an optional body slot, and falls back to
 * a GPS status icon, the current position or a placeholder name when there is no title. Text
 * arrives through setText or log. layoutText breaks it into lines and stores the lines, fonts and
 * pixel heights in parallel arrays indexed by slot, and handleCommand paints from those arrays.
 * updateSelection turns each GPS fix and network state into satLevel, selection and location,
 * which decide what an empty title slot shows. Layout and painting are both synchronized on the
 * instance, so neither sees the shared arrays half rebuilt.
 */
package app.maps2;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.DelimitedTokenizer;
import app.core.ImageSpec;
import app.core.MenuEntry;
import app.core.ObjectList;
import app.core.StringCallback;
import app.core.TextStyle;
import app.core2.IconLoader;
import app.core2.AppRoot;
import app.event.KeyedListeners;
import app.geo.CoordinateFormat;
import app.geo.LocationProvider;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.geo2.Tracker;
import app.geom.Point2d;
import app.overlay2.MapSurface;
import app.ui3.AppController;
import app.ui3.GradientBar;
import app.ui3.InputTarget;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import fendelor.apps.common.Logger;

import shared.onyx.lang.StringTable;

public class InfoPane implements InputTarget, Logger, StringCallback {

    /**
     * Fixed at construction; currentStyle and alternateStyle use it to choose fonts.
     */
    private final boolean nightMode;

    private int height;
    private int width;
    /**
     * Holds the last GPS fix, but only while satLevel is above zero; updateSelection sets it to
     * null otherwise.
     */
    private GpsFix selection;

    /**
     * Only replaced by updateSelection when a value is already present, so setLocation has to
     * supply the first one.
     */
    private Coordinate location;

    /**
     * Optional pixel offset; x shrinks both panels from the sides and y moves all drawing down. A
     * null value counts as zero.
     */
    private Point2d metrics;

    private boolean enabled;
    private boolean hidden;
    private boolean active;

    /**
     * These initializers run before the constructor body, and they read static fonts that are
     * already set up when the class is initialized.
     */
    private int charWidth = plainStyle.charWidth('o');
    private int charHeight = defaultStyle.charWidth('o');

    public static final Font plainStyle = AppController.fontSmallFaceA;
    public static final Font defaultStyle = AppController.fontSmallFaceB;
    public static final Font nightStyle = AppController.fontSmallFaceC;

    private boolean posOnTop;

    private boolean highlighted;
    private MapSurface canvas;

    /**
     * Both limits are computed once in the constructor from the width at that moment; a later
     * handleTap does not update them.
     */
    private int maxCharsPerLine;
    private int maxLines;
    /**
     * lastText and lastKey let setText skip a repeated call. setEnabled clears lastText so that
     * the next text is always laid out.
     */
    private String lastText;
    private int lastKey;

    private GradientBar  panel;

    /**
     * Slot 0 reuses this one-element array for every single-line title, so an array returned
     * earlier by getLines(0) changes its contents in place.
     */
    private String[] titles;
    /**
     * lines, heights and styles are parallel arrays with one entry per slot: 0 is the title and 1
     * is the body. A null entry in lines means the slot is empty.
     */
    private String[][] lines;
    private int[] heights;
    private Font[] styles;

    private KeyedListeners<Integer> intCache;
    /**
     * Set by a negative-level setText with non-empty text. It blocks positive-level writes to the
     * same level until an empty negative-level write resets it to 0.
     */
    private int savedIndex;
    /**
     * -1 means a special network state or no data yet, 0 means no usable fix, and positive values
     * come from GpsFix.getStatus and pick the level icon.
     */
    private int satLevel;
    private String placeholder;
    private int margin;
    private int titleHeight;

    public InfoPane(MapSurface surface, boolean night){
        this.panel = new GradientBar(false, AppController.initialized);
        this.intCache = new KeyedListeners<Integer>();
        this.placeholder = StringTable.searchingSatellitesDots;
        this.nightMode = night;
        this.styles = new Font[] { currentStyle(), currentStyle() };
        this.titles = new String[1];
        this.lines = new String[2][];
        this.heights = new int[2];
        // The size must be stored before the next lines, because maxCharsPerLine and maxLines
        // divide the width.
        this.handleTap(surface.getWidth(), surface.getHeight());
        this.canvas = surface;
        this.maxCharsPerLine = ((width / charWidth) + 2);
        this.maxLines = ((width / charHeight) + 2);
        this.satLevel = -1;
        ImageSpec spec = IconLoader.theme.boxSmall;
        this.margin = spec.width;
        // The title slot is 64% of the small box icon's height, for example 32 px for a 50 px
        // icon; layoutText never lets heights[0] fall below it.
        this.titleHeight = (int) (0.64f * spec.height);
        this.heights[0] = titleHeight;
        try {
            // Registers the "pos_on_top" setting with this pane as its callback. The onValue call
            // right after it reads the starting state, because registering it does not.
            AppRoot.getInstance().addWithCallback("pos_on_top", "false",
                    new MenuEntry(TextStyle.PRESET_DISPLAY, 2, 2, StringTable.positionInHeader, StringTable.positionInHeaderDesc, MenuEntry.NO_FILTER, this));
            onValue("pos_on_top");
        } catch (Exception e){
            AppLog.logError("InfoPane init err", e);
        }
        panel.setColor(0xC0E0E0E0);
    }

    /**
     * Fills slot level from text. A short text is kept as one line with '_' turned into spaces.
     * Otherwise the text is split into tokens and wrapped by pixel width, with a token ending in
     * "<br>" forcing the next token onto a new line. A null text empties the slot and sets its
     * height to 0.
     */
    private synchronized void layoutText(final String text, final int level, boolean single) {
        if (null != text){
            int len = text.length();
            // The single-line path needs the caller's flag and a length below maxCharsPerLine;
            // anything else goes to word wrapping.
            if (single && (len < maxCharsPerLine)){
                String[] title;
                if (level == 0) {
                    title = titles;
                } else {
                    title = new String[1];
                }
                title[0] = text.replace('_', ' ');
                lines[level] = title;
                if (len <= maxLines){
                    // A short title already shown in plainStyle keeps that font and its height;
                    // every other slot takes the current style.
                    if (level != 0 || styles[level] != plainStyle) {
                        styles[level] = currentStyle();
                        heights[level] = currentStyle().getHeight();
                    }
                } else if (len <= maxCharsPerLine) {
                    styles[level] = currentStyle();
                    heights[level] = currentStyle().getHeight();
                } else {
                    lines[level] = null;
                    heights[level] = 0;
                }
            } else {
                int lineHeight;
                // Long texts switch to the smaller plain font. With maxLines 10, for example, a
                // text of 70 characters or more gives 70/10 = 7 > 6.
                if ((len / maxLines) > 6){
                    styles[level] = plainStyle;
                    lineHeight = styles[level].getHeight();
                } else {
                    styles[level] = currentStyle();
                    lineHeight = currentStyle().getHeight();
                }
                DelimitedTokenizer tokenizer = new DelimitedTokenizer(text.trim(), " -,\n", true);
                StringBuffer lineBuf = new StringBuffer();
                heights[level] = 0;
                int l = 0;
                boolean newLine = false;
                // 16 px of width is held back for the panel edges; for example, a 240 px wide pane
                // wraps at 224 px.
                int maxWidth = width - 16;
                String token;
                final ObjectList<String> contents = new ObjectList<String>();
                while (tokenizer.hasMoreTokens()){
                    token = tokenizer.nextToken();
                    boolean force = false;
                    if (token.endsWith("<br>")){
                        force = true;
                        token = token.substring(0, token.length() - 4);
                    }
                    int w = styles[level].stringWidth(token);
                    l+= w;
                    // l holds the running pixel width of the current line. With widths 100, 100
                    // and 40 against 224, the third token makes 240, so the first two are output
                    // as a line and l restarts at 40. The newLine flag from a "<br>" token forces
                    // the same break.
                    if (l > maxWidth || newLine) {
                        String str = lineBuf.toString().replace('_', ' ');
                        contents.add(str);
                        heights[level]+= lineHeight;
                        lineBuf = new StringBuffer();
                        l = w;
                    }
                    lineBuf.append(token);
                    newLine = force;
                }
                // Outputs the leftover buffer as the last line; an empty remainder adds no line
                // and no height.
                String s = lineBuf.toString();
                if (s.length() > 0){
                    s = s.replace('_', ' ');
                    contents.add(s);
                    heights[level]+= lineHeight;
                }
                lines[level] = contents.toArray(new String[contents.size()]);
            }
        } else {
            lines[level] = null;
            heights[level] = 0;
        }
        // Runs for every slot and every path, so the title slot always reserves at least
        // titleHeight even after its text is cleared.
        if (this.titleHeight > heights[0]){
            this.heights[0] = this.titleHeight;
        }
    }

    private Font currentStyle() {
        return nightMode ? nightStyle : defaultStyle;
    }

    private Font alternateStyle(){
        return nightMode ? nightStyle : plainStyle;
    }

    @Override
    public void onValue(String value) {
        AppRoot pm = AppRoot.getInstance();
        // posOnTop follows whether the key exists in the settings, not the value stored under it.
        posOnTop = pm.hasKey("pos_on_top");
    }

    @Override
    public void handleTap(int width, int height) {
        // Only stores the new size; the character limits computed in the constructor stay the
        // same.
        this.height = height;
        this.width = width;
    }

    @Override
    public boolean handlePointer(int x, int y) {
        return false;
    }

    @Override
    public synchronized boolean handleCommand(Graphics g) {
        // The first line of the title slot, or null when the slot is empty. It is only used in the
        // branch without a body.
        String firstTitle = lines[0] == null || lines[0].length == 0 ? null : lines[0][0];
        final int m = MIDlet.dpToPx(5);
        int h = heights[0];
        final int xOfs = metrics != null ? (int) metrics.x : 0;
        final int yOfs = metrics != null ? (int) metrics.y : 0;
        // The title panel is inset by the icon margin plus 10 dp on each side, and again by the
        // metrics x offset.
        this.panel.paint(g, margin + MIDlet.dpToPx(10) + xOfs, m + yOfs, width - margin * 2 - MIDlet.dpToPx(20) - xOfs * 2, h);
        int midX = width / 2;
        g.setColor(AppController.fixedWidthLimit);
        if (lines[1] != null){
            int totalHeight = 0;
            for (int i = 1; i< lines.length; i++){
                totalHeight+= heights[i];
            }
            // The body panel is one sixth taller than its text, for example 40 px of lines gives
            // 40 + 6 = 46 px.
            int m2 = totalHeight / 6;
            this.panel.paint(g, m + xOfs, m * 2  + yOfs + heights[0], width - m * 2 - xOfs * 2, totalHeight + m2);
            g.setColor(AppController.fixedWidthLimit);
            int l = 0;
            // l is the running y offset from the top. It starts at the title slot, so body lines
            // are drawn below heights[0].
            for (int i = 0; i < lines.length; i++){
                if (lines[i] == null){
                    if (i == 0){
                        if (satLevel == 0){
                            // satellite icon, no gps signal: write name of the map's provider under the logo
                            g.setFont(styles[0]);
                            g.drawString(placeholder, midX, m + (heights[0] - styles[0].getHeight()) / 2 + yOfs, 17);
                        } else if (posOnTop && location != null){
                            // write lat/lon instead of title
                            g.setFont(alternateStyle());
                            g.drawString(CoordinateFormat.describeWithHeight(location),
                                    midX, m * 2 + (heights[0] - alternateStyle().getHeight()) / 2 + yOfs, 17);

                        } else {
                            // no title, find out status of gps
                            Image image = IconLoader.loadIconPlain("garlenix.png");
                            int left = (width - image.getWidth()) / 2;
                            g.drawImage(image, midX, m + (heights[0] - image.getHeight()) / 2 + yOfs, 17);
                            drawLevelIcon(g, satLevel, left, m * 2 + heights[0] + yOfs);
                        }
                        // An empty title slot still takes up its height, so the body starts below
                        // the fallback content.
                        l += heights[i];
                    }
                    continue;
                }
                for (int k = 0; k < lines[i].length; k++){
                    if (lines[i][k] == null){
                        break;
                    }
                    Font fontPaint = styles[i];
                    g.setFont(fontPaint);
                    int ofs;
                    if (i == 0) {
                        g.drawString(lines[i][k].trim(), midX, m * 2 + l + yOfs, 17);
                        // Title lines divide the slot height evenly, so two lines in a 40 px slot
                        // are 20 px apart.
                        ofs = heights[i] / lines[i].length;
                    } else {
                        // Body lines are left-aligned and move down by the font height. Title
                        // lines share the title slot height.
                        g.drawString(lines[i][k].trim(), m * 2 + (heights[0] - fontPaint.getHeight()) / 2, m * 2 + l + yOfs, 20);
                        ofs = fontPaint.getHeight();
                    }
                    l += ofs;
                }
            }
        } else {
            // Without a body only the fixed titleHeight is used, not heights[0], which may be
            // larger after a wrapped title.
            int h0 = titleHeight;
            Font fontPaint = styles[0];
            g.setFont(fontPaint);
            if (firstTitle != null){
                g.drawString(firstTitle, midX, m + (h0 - fontPaint.getHeight()) / 2 + yOfs, 17);
            } else {
                // satLevel 0 shows the placeholder text. Any other level shows the position when
                // enabled and known, or else the logo with the level icon.
                if (satLevel == 0){
                    // satellite icon, no gps signal: write name of the map's provider under the logo
                    g.drawString(placeholder, width / 2, m + (h0 - fontPaint.getHeight()) / 2 + yOfs, 17);
                } else if (posOnTop && location != null){
                    // write lat/lon instead of title
                    g.setFont(alternateStyle());
                    g.drawString(CoordinateFormat.describeWithHeight(location),
                            midX, m * 2 + (h0 - alternateStyle().getHeight()) / 2 + yOfs, 17);
                } else {
                    // no title, find out status of gps
                    Image image = IconLoader.loadIconPlain("garlenix.png");
                    int left = (width - image.getWidth()) / 2;
                    g.drawImage(image, midX, m + (h0 - image.getHeight()) / 2 + yOfs, 17);
                    drawLevelIcon(g, satLevel, left, m * 2 + h0 + yOfs);
                }
            }
        }
        return true;
    }

    @Override
    public void log(String line, int level){
        // Log messages go into the slot given by level with the single-line flag set, so short
        // messages stay on one line.
        setText(line, level, true);
    }

    public boolean containsPoint(int x, int y) {
        final int yOfs = metrics != null ? (int) metrics.y : 0;
        // Only y is tested: the hit area is one and a half title slots plus the y offset, so with
        // heights[0] = 40 and no offset, y from 0 to 60 counts.
        int h = heights[0] + heights[0] / 2 + yOfs;
        return y >= 0 && y <= h;
    }

    public void drawLevelIcon(final Graphics g, final int level, int cx, final int cy) {
        Image icon;
        // When the pane is not active the level is replaced by -1, which selects the plain map
        // icon.
        int m = active ? level : -1;
        // Highlighting selects the "_rec" icon set. Levels 1 to 4 have their own icons, and 0 or
        // any level above 4 uses the level 0 icon.
        if (highlighted) {
            icon = m >= 0 ?
                    (m == 1 ? loadIcon("sat_level_1_rec.svg") :
                            m == 2 ? loadIcon("sat_level_2_rec.svg") :
                                    m == 3 ? loadIcon("sat_level_3_rec.svg") :
                                            m == 4 ? loadIcon("sat_level_4_rec.svg") : loadIcon("sat_level_0_rec.svg"))
                    : loadIcon("map_level.svg");
        } else {
            icon = m >= 0 ?
                    (m == 1 ? loadIcon("sat_level_1.svg") :
                            m == 2 ? loadIcon("sat_level_2.svg") :
                                    m == 3 ? loadIcon("sat_level_3.svg") :
                                            m == 4 ? loadIcon("sat_level_4.svg") : loadIcon("sat_level_0.svg"))
                    : loadIcon("map_level.svg");
        }
        if (icon != null) {
            // The icon is centred horizontally on cx.
            g.drawImage(icon, cx - icon.getWidth() / 2, (cy - icon.getHeight()) / 2, 17);
        }
    }

    public int getPanelHeight() {
        return panel.getHeight();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public Image loadIcon(String name) {
        // Icons are loaded at the small box size with a white gradient background.
        return IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, name);
    }

    public GpsFix getSelection() {
        return selection;
    }

    public String[] getLines(int level) {
        return lines[level];
    }

    @Override
    public boolean handleDrag(int x, int y) {
        return false;
    }

    public boolean getPosOnTop() {
        return posOnTop;
    }

    public boolean hasLines(int level) {
        return lines[level] != null;
    }

    public boolean getNightMode() {
        return nightMode;
    }

    public boolean getHighlighted() {
        return highlighted;
    }

    public boolean getActive() {
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.lastText = null;
    }

    public int[] setLocation(Coordinate location) {
        this.location = location;
        return null;
    }

    @Override
    public String toString() {
        return "infoPane";
    }

    public void setMetrics(Point2d metrics) {
        this.metrics = metrics;
    }

    public void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setActive(boolean active){
        this.active = active;
        if (active){
            // Turning the pane on asks the location provider to refresh, so a current fix arrives
            // without waiting for the next update.
            LocationProvider.refreshCurrent();
        }
    }

    /**
     * Routes text to slot level modulo 2, for example level 3 goes to the body and -2 to the
     * title. A negative level is negated first and claims or releases the savedIndex lock. The
     * repaint request at the end is made even when layout throws.
     */
    public void setText(String text, int level, boolean multiline) {
        // The text check compares references, so only the same String instance for the same level
        // is skipped.
        if (level == this.lastKey && text == this.lastText){
            return;
        }
        this.lastKey = level;
        // Only the stored copy is cut to 256 characters; the layout below still gets the full
        // text.
        this.lastText = text != null  && text.length() > 256 ? text.substring(0, 256) : text;
        if (level < 0){
            level*= -1;
            if (null != text && text.length() > 0) {
                savedIndex = level;
            } else {
                this.savedIndex = 0;
            }
        } else {
            // While a negative-level write holds this level, later positive-level writes to it are
            // dropped.
            if (savedIndex != 0 && savedIndex == level){
                return;
            }
        }
        int cached = level % lines.length;
        // Layout errors are printed and swallowed, so the canvas release below still runs.
        try {
            // the title text clears the slot
            if ("ape@map 4.1.2".equals(text)){
                // Laying out null empties the slot and sets its height to 0, as for a null text.
                layoutText(null, cached, multiline);
            } else {
                layoutText(text, cached, multiline);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        canvas.release();
    }

    /**
     * Returns whether the panel needs repainting. With a valid tracked fix that is only when
     * satLevel changes; in every other case it returns true.
     */
    public boolean updateSelection(Tracker selection, final int netState, GpsFix gpsData) {
        if (null != selection){
            // The tracker's name becomes the placeholder that the title slot shows at satLevel 0.
            placeholder = selection.getName();
        }
        // A fix counts only when gpsData is present and netState is 1.
        boolean update = false, tracking = gpsData != null && netState == 1;
        if (tracking){
            Coordinate coordinate = gpsData.getLocation();
            if (coordinate.isValid()){
                // A hidden pane always records level 0, whatever the fix status.
                int level = hidden ? 0 : gpsData.getStatus();
                update = satLevel != level;
                satLevel = level;
                this.selection = satLevel <=0 ? null : gpsData;
                // The stored location is refreshed only while active, shown in the header and
                // already set, and only when it has actually changed; that change alone triggers a
                // repaint here.
                if (active && posOnTop && location != null && !location.equals(coordinate)){
                    location = coordinate;
                    canvas.release();
                }
                return update;
            }
        }
        this.selection = null;
        // Without a valid tracked fix, special network states show as -1 and everything else as 0,
        // the no-signal state.
        this.satLevel = LocationProvider.isSpecialState(netState) ? -1 : 0;
        return true;
    }


}
