/*
 * Draws the map reticle: crosshair lines, a centre dot and, when the heading tracker is enabled, a
 * compass ring with cardinal letters, a needle and a heading pointer. The three settings
 * "direction pointer", "compass" and "central point" are registered in the constructor and read
 * back through onValue. handleCommand paints the overlay, and drawStatic repeats it without the
 * centre dot. The ring path and needle are cached until the view centre moves. Touch input records
 * a press in handlePointer, and handleTouch alternates pendingTap on tap-like states.
 */
package app.map4;

import app.core.AppLog;
import app.core.ArrayValueOptions;
import app.core.MenuEntry;
import app.core.StringCallback;
import app.core.TextStyle;
import app.geo.HeadingTracker;
import app.maps2.MapHost;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import render.CanvasOps;
import render.PathStroker;
import settings.AppSettings;
import shared.onyx.lang.StringTable;
import app.core2.AppRoot;
import app.ui3.AppController;

/**
 * Renders the map reticle and crosshair so users have a precise aiming marker.
 */
public class ReticlePane extends MapView3 implements StringCallback {
    /**
     * Static, so it is shared and readable by the static currentDirectionValue.
     */
    private static int directionMode;
    /**
     * Set by the first tap-like state in handleTouch; cleared by the second one or by
     * reapplyAnchor.
     */
    private boolean pendingTap;
    /**
     * 0 hides the centre dot, 1 always shows it, and higher values show it only while
     * MapView3.visible is set.
     */
    private int centralPointMode;
    /**
     * 0 draws full-width crosshair lines; 1 to 4 pick the heading source in handleCommand; 2 and
     * above recolour the needle.
     */
    private int compassMode;
    private int lastX;
    private int lastY;
    /**
     * Cached ring path; lastWidth and lastHeight hold the centre it was built for, not a size.
     */
    private PathStroker compassRose;
    private int lastWidth;
    private int lastHeight;
    /**
     * Cached needle, dropped whenever the ring is rebuilt, because it depends on the same radii.
     */
    MapSymbols.Arrowhead needle;
    private final int anchorOffset = 0;
    private boolean visible2 = true;
    private boolean enabledFlag = true;
    Image icon = null;
    private int halfSize;
    private int letterWidth;
    private int size;

    public ReticlePane(MapHost delegate) {
        super(delegate);
        try {
            AppRoot.getInstance().addWithCallback("direction pointer", "1", new MenuEntry(TextStyle.PRESET_F, 3, 2, StringTable.directionPointer, StringTable.directionPointerDesc, new ArrayValueOptions(StringTable.sensorSensitivityOptions), this));
            onValue("direction pointer");
            AppRoot.getInstance().addWithCallback("compass", "2", new MenuEntry(TextStyle.PRESET_F, 3, 2, StringTable.compassPointer, StringTable.compassPointerDesc, new ArrayValueOptions(StringTable.blinkingOptions), this));
            onValue("compass");
            AppRoot.getInstance().addWithCallback("central point", "2", new MenuEntry(TextStyle.PRESET_F, 3, 2, StringTable.centerPoint, StringTable.centerPointDesc, new ArrayValueOptions(StringTable.onOffBlinkOptions), this));
            onValue("central point");
            Font font = AppController.fontMediumFaceB;
            this.halfSize = font.getHeight();
            this.letterWidth = font.charWidth('W');
            if (this.size % 2 == 0) {
                this.size /= 2;
            } else {
                this.size = (this.size / 2) + 1;
            }
            // size ends as the bold medium font height and halfSize as half of it; drawReticle
            // uses size for tick depth and label offsets.
            this.halfSize = (this.size = this.halfSize) / 2;
        } catch (Exception e) {
            AppLog.logErrorTrace("Can't init Reticle properties", e);
        }
    }

    /**
     * The radius comes from drawDirection. Inner ticks sit size pixels inside the outer arc
     * radius, radius minus MapSymbols.sizeLevel.
     */
    private void drawReticle(Graphics graphics, int radius, double angleRad) {
        int centerX = MapView3.halfWidth;
        int centerY = MapView3.halfHeight;
        int arcMid = MapSymbols.sizeLevel;
        int ticks = this.size;
        int innerRadius = (radius - arcMid) - ticks;
        int outerRadius = radius - arcMid;
        // A moved centre invalidates the cached path.
        if (!(this.lastWidth == centerX && this.lastHeight == centerY)) {
            this.compassRose = null;
        }
        if (this.compassRose == null) {
            this.needle = null;
            this.compassRose = new PathStroker();
            this.lastWidth = centerX;
            this.lastHeight = centerY;
            float pos = -5.0f;
            // Each arc starts where the value returned by addArc points. A 10-degree arc on the
            // inner radius alternates with an outer arc cut 3 degrees short at each end, four
            // times round.
            for (int i2 = 0; i2 < 4; i2++) {
                pos = this.compassRose.addArc(centerX, centerY, innerRadius, pos, pos + 10.0f);
                pos = this.compassRose.addArc(centerX, centerY, outerRadius, pos + 3.0f, (pos + 80.0f) - 3.0f) + 3.0f;
            }
            this.compassRose.close();
            this.compassRose.moveTo(centerX + radius, centerY);
            this.compassRose.addArc(centerX, centerY, radius, 0.0f, 180.0f);
            this.compassRose.addArc(centerX, centerY, radius, 180.0f, 360.0f);
        }
        graphics.setColor(MapSymbols.accentColor);
        this.compassRose.fill(graphics);
        this.compassRose.stroke(graphics);
        // 16777215 is 0xFFFFFF, white, for the letters.
        graphics.setColor(16777215);
        graphics.setFont(AppController.fontMediumFaceB);
        int off2 = MIDlet.dpToPx(3);
        // With transforms on, the letters shift down by half the font height.
        int offset = AppSettings.instance.isTransformEnabled() ? this.size / 2 : 0;
        // Anchor 65 is Graphics.HCENTER | BASELINE; directions 0 and 2 go above and below the
        // centre, 3 and 1 to the left and right.
        graphics.drawString(HeadingTracker.directionName(0), centerX, ((centerY - radius) + (this.size / 2)) + offset, 65);
        graphics.drawString(HeadingTracker.directionName(2), centerX, ((centerY + radius) - (this.size / 2)) + offset, 65);
        graphics.drawString(HeadingTracker.directionName(3), (centerX - radius) + off2, offset + centerY, 64);
        graphics.drawString(HeadingTracker.directionName(1), (radius + centerX) - off2 - this.letterWidth, offset + centerY, 64);
        graphics.setColor(MapSymbols.accentColor);
        int offset2 = MapSymbols.pointerShape.getGap();
        // The crosshair runs from the gap to the inner tick radius and is drawn only when the
        // centre lies inside the view.
        if (centerX >= 0 && centerX <= MapView3.viewWidth) {
            // Vertical line
            graphics.drawLine(centerX, centerY - innerRadius, centerX, centerY - offset2);
            graphics.drawLine(centerX, centerY + offset2, centerX, centerY + innerRadius);
        }
        if (centerY >= 0 && centerY <= MapView3.viewHeight) {
            graphics.drawLine(centerX - innerRadius, centerY, centerX - offset2, centerY);
            graphics.drawLine(centerX + offset2, centerY, centerX + innerRadius, centerY);
        }
        if (this.needle == null) {
            // Example: a size of 20 gives a base of 14 and a length of 19 (14 × 1.41, truncated).
            int arrowBase = (int) (ticks * 0.7f);
            int arrowLength = (int) (arrowBase * 1.41d);
            this.needle = new MapSymbols.Arrowhead((outerRadius - arrowLength) - (MapSymbols.strokeWidth / 2), 0, -arrowBase, 0, arrowBase, arrowLength, 0);
        }
        int color = MapSymbols.accentColor;
        boolean trackingMode = HeadingTracker.active && HeadingTracker.stability == 0;
        if (this.compassMode >= 2 && MapView3.visible) {
            // Outside tracking mode the pointer colour gets alpha byte 0xA0.
            color = trackingMode ? -1600061632 : (0xa0000000 | MapSymbols.pointerColor);
        }
        this.needle.draw(graphics, MapView3.halfWidth, MapView3.halfHeight, angleRad, color, MapSymbols.pointerColor);
        // In tracking mode with compass 2 or above, the filled pointer follows the needle angle;
        // otherwise it follows the "direction pointer" heading, if that is not -1.
        if (trackingMode && this.compassMode >= 2) {
            MapSymbols.pointerShape.draw(graphics, centerX, centerY, angleRad, true);
        } else {
            int headingDeg = currentDirectionValue();
            if (headingDeg != -1) {
                MapSymbols.pointerShape.draw(graphics, centerX, centerY, headingDeg, false);
            }
        }
        CanvasOps.measureWidth(graphics, 1);
    }

    // Heading chosen by the "direction pointer" setting, or -1 when it is off.
    public static int currentDirectionValue() {
        // Modes 0 and values above 4 give -1.
        switch (directionMode) {
            case 1:
                return HeadingTracker.getRawHeading();
            case 2:
                return HeadingTracker.getLastResult();
            case 3:
                return HeadingTracker.getFilteredHeading();
            case 4:
                return HeadingTracker.getDisplayHeading();
            default:
                return -1;
        }
    }

    /**
     * handleCommand draws the compass only while this flag and the heading tracker are both
     * enabled.
     */
    public void setActive(boolean attached) {
        this.enabledFlag = attached;
    }

    /**
     * Update reticle properties
     */
    @Override
    public synchronized void onValue(String property) {
        if (property.equals("direction pointer")) {
            directionMode = AppRoot.getInstance().getInt(property);
        } else if (property.equals("compass")) {
            this.compassMode = AppRoot.getInstance().getInt(property);
        } else {
            this.centralPointMode = AppRoot.getInstance().getInt("central point");
        }
    }

    @Override
    public void reapplyAnchor() {
        this.pendingTap = false;
    }

    @Override
    public boolean handlePointer(int screenX, int screenY) {
        // Records the press so handleDrag can measure movement; it never consumes the event.
        this.lastX = screenX;
        this.lastY = screenY;
        return false;
    }

    @Override
    public boolean handleCommand(Graphics graphics) {
        int scrollX2 = MapView3.halfWidth;
        int scrollY2 = MapView3.halfHeight;
        scrollY2 += MapView3.scrollStep;
        HeadingTracker.getOffset();
        CanvasOps.setAntiAlias(graphics, true);
        graphics.setColor(AppController.fixedWidthLimit);
        int off = MapSymbols.pointerShape.getGap();
        if (this.compassMode == 0) {
            if (scrollX2 >= 0 && scrollX2 <= MapView3.viewWidth) {
                graphics.drawLine(scrollX2, 0, scrollX2, scrollY2 - off);
                graphics.drawLine(scrollX2, scrollY2 + off, scrollX2, MapView3.viewHeight);
            }
            if (scrollY2 >= 0 && scrollY2 <= MapView3.viewHeight) {
                graphics.drawLine(0, scrollY2, scrollX2 - off, scrollY2);
                graphics.drawLine(scrollX2 + off, scrollY2, MapView3.viewWidth, scrollY2);
            }
        }
        if (scrollX2 > 7 && scrollX2 < MapView3.viewWidth - 7 && scrollY2 > 7 && scrollY2 < MapView3.viewHeight - 7) {
            if (this.centralPointMode > 0 && MapView3.defaultScale < 16.0f && (MapView3.visible || this.centralPointMode == 1)) {
                int dotR = MapSymbols.dotRadius;
                graphics.setColor(MapSymbols.pointColor);
                int dotW = dotR * 2;
                graphics.fillArc(scrollX2 - dotR, scrollY2 - dotR, dotW, dotW, 0, 360);
            }
            graphics.setColor(AppController.fixedWidthLimit);
            if (this.enabledFlag && HeadingTracker.isEnabled()) {
                // Modes 1 and 3 use the filtered heading, modes 2 and 4 the display heading, and
                // mode 0 draws no compass.
                switch (this.compassMode) {
                    case 1:
                        drawDirection(graphics, HeadingTracker.getFilteredHeading());
                        break;
                    case 2:
                        drawDirection(graphics, HeadingTracker.getDisplayHeading());
                        break;
                    case 3:
                        drawDirection(graphics, HeadingTracker.getFilteredHeading());
                        break;
                    case 4:
                        drawDirection(graphics, HeadingTracker.getDisplayHeading());
                        break;
                }
            }
        }
        CanvasOps.setAntiAlias(graphics, false);
        MapView3.blinkRequested = true;
        return true;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    @Override
    public boolean handleDrag(int screenX, int screenY) {
        int dx = this.lastX - screenX;
        int dy = this.lastY - screenY;
        if (dx * dx < 26) {
            if (dy * dy < 26) {
                handleTouch(8, 0);
                return false;
            }
        }
        return false;
    }

    /**
     * The radius is half the shorter side minus 7 px; a 480×800 view gives 233.
     */
    public void drawDirection(Graphics graphics, double angle) {
        int len;
        boolean portrait = MapView3.viewWidth < MapView3.viewHeight;
        if (portrait) {
            len = MapView3.halfWidth;
        } else {
            len = MapView3.halfHeight;
        }
        drawReticle(graphics, len - 7, angle);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        HeadingTracker.setEnabled(enable);
        if (MapView3.scrollStep != 0) {
            MapView3.offsetX = 0;
            MapView3.offsetY = 0;
            MapView3.scrollStep = 0;
        }
    }

    /**
     * Clears centralPointMode for one pass so no dot is drawn, then restores it.
     */
    public boolean drawStatic(Graphics graphics) {
        int dynamicCentralPoint = this.centralPointMode;
        this.centralPointMode = 0;
        handleCommand(graphics);
        this.centralPointMode = dynamicCentralPoint;
        return true;
    }

    @Override
    public String toString() {
        return "ReticlePane";
    }

    /**
     * States 1, 2, 5 and 6 alternate: the first returns -1 and sets pendingTap, the next returns 3
     * and clears it; every other state returns 0.
     */
    public int handleTouch(int state, int eventType) {
        if (state == 1 || state == 2 || state == 5 || state == 6) {
            if (this.pendingTap) {
                this.pendingTap = false;
                return 3;
            }
            this.pendingTap = true;
            return -1;
        }
        return 0;
    }
}
