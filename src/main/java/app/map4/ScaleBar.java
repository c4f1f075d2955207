/*
 * Lays out and paints a map scale bar centred near the bottom of a surface: a background strip,
 * two icons at its ends when navigation is enabled, and a ruler of four alternating segments with
 * a distance label above it. handleTap sizes the bar and picks a font from the surface dimensions.
 * setModel or setScale turn a projection, or a metres-per-pixel pair, into a rounded label and a
 * ruler length in pixels. handleCommand draws through a cached image whose render callback is
 * paintBar. The metres per pixel computed here are also written to the shared
 * MapView3.defaultScale.
 */
package app.map4;

import app.core.BackgroundStyle;
import app.core.ShadowCanvas;
import app.core2.IconLoader;
import app.geo.Projection;
import app.geo2.Coordinate;
import app.geom.Point2d;
import app.maps2.FloatPair;
import app.overlay2.MapSurface;
import app.ui3.AppController;
import app.ui3.CachedImage;
import app.ui3.InputTarget;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import render.CanvasOps;

public class ScaleBar implements InputTarget {

    protected int barWidth;
    protected int barHeight;
    private Image barImage;
    private Image lupeImage1;
    private Image lupeImage2;
    private String label;
    protected int barX;
    protected int barY;
    private int width;
    private int height;
    private Font font = AppController.fontMediumFaceA;
    private int minDim;
    /**
     * Ruler length in pixels for the distance shown in label, not the width of the text.
     */
    private int labelWidth;
    /**
     * Raw data of the projection last applied, compared by identity to skip recomputation.
     */
    private Object cachedKey;
    private Projection model;
    private int distanceValue;
    /**
     * Zoom factor the shown distance is divided by; setModel clamps it to at least 1.
     */
    private float scale = 1f;
    private String unit;
    private Coordinate center;
    private boolean dirty = true;
    private boolean enabled;

    public ScaleBar(MapSurface v) {
        if (AppController.navigationEnabled) {
            lupeImage1 = IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "lupe1.svg");
            lupeImage2 = IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "lupe2.svg");
        }
        this.handleTap(v.getWidth(), v.getHeight());
    }

    /**
     * Returns the largest power of ten not above distance, or 1 below 10; example: 3456 gives 345,
     * 34, 3, 0 and so 1000.
     */
    private int roundingStep(double distance) {
        int n = (int) distance;
        int step = 1;
        do {
            n = n / 10;
            if (n < 1) {
                return step;
            }
            step = step * 10;
        } while (true);
    }

    private boolean paintBar(int graphicsX, int graphicsY, Graphics g) {
        // require projection model to render
        if (model == null) {
            return true;
        }
        g.setColor(AppController.fixedWidthLimit);
        g.setFont(font);
        int iconSize = barHeight;
        // Forced odd so iconSize/2 splits it around a middle pixel; a barHeight of 20 becomes 21.
        if (iconSize % 2 == 0) {
            iconSize++;
        }
        int origBarWidth = barWidth;
        // The strip starts half an icon in and spans barWidth minus one icon, so it runs from the
        // middle of the left icon to the middle of the right one.
        int innerWidth = origBarWidth - iconSize;
        int innerGraphicsX = graphicsX + iconSize / 2;
        // With cacheEnabled the strip is filled directly on each paint; otherwise it is
        // prerendered into barImage and rebuilt when missing or dirty.
        if (AppController.cacheEnabled) {
            CanvasOps.setAlpha(g, -1059004192);
            g.fillRect(innerGraphicsX, graphicsY + 1, innerWidth, iconSize - 3);
        } else {
            if (barImage == null || this.dirty) {
                this.dirty = false;
                ShadowCanvas canvas;
                canvas = new ShadowCanvas(origBarWidth, iconSize);
                canvas.clear();
                canvas.setColor(-1059004192);
                canvas.fillRect(0, 0, innerWidth, iconSize);
                barImage = canvas.flatten();
            }
        }
        Image b = barImage;
        if (b != null) {
            // Anchor 20 is TOP|LEFT in MIDP Graphics.
            g.drawImage(b, innerGraphicsX, graphicsY, 20);
        }
        if (AppController.navigationEnabled) {
            int rightX = graphicsX + origBarWidth - iconSize;
            CanvasOps.setAlpha(g, 0);
            g.drawImage(lupeImage1, graphicsX, graphicsY, 20);
            g.drawImage(lupeImage2, rightX, graphicsY, 20);
        }
        int w = labelWidth;
        // The ruler is centred in the bar, labelWidth pixels long, just below the icon row.
        int bX = graphicsX + (origBarWidth - w) / 2;
        int bY = graphicsY + iconSize;
        // Integer division into four segments can leave the outlined ruler up to 3 px shorter than
        // labelWidth.
        int barColorWidth = w / 4;
        int barColorHeight = MIDlet.dpToPx(6);
        if (barColorWidth > 0) {
            g.setColor(AppController.fixedWidthLimit);
            g.fillRect(bX, (float) bY, (float) barColorWidth, (float) barColorHeight);
            g.setColor(16777215);
            g.fillRect(bX + barColorWidth, (float) bY, (float) barColorWidth, (float) barColorHeight);
            g.setColor(AppController.fixedWidthLimit);
            g.fillRect(bX + barColorWidth * 2, (float) bY, (float) barColorWidth, (float) barColorHeight);
            g.setColor(16777215);
            g.fillRect(bX + barColorWidth * 3, (float) bY, (float) barColorWidth, (float) barColorHeight);
        }
        g.setColor(AppController.fixedWidthLimit);
        g.drawRect(bX, bY, barColorWidth * 4, barColorHeight);
        // Anchor 33 is HCENTER|BOTTOM, so the label sits centred directly above the ruler.
        g.drawString(label, bX + w / 2, bY, 33);
        return true;
    }

    @Override
    public void handleTap(int W, int H) {
        width = W;
        height = H;

        minDim = Math.min(W, H);

        barX = minDim / 4 - (AppController.navigationEnabled ? minDim / 5 : minDim / 6);
        // A barY of 0 makes handleCommand recompute the vertical position against the new height
        // on the next draw.
        barY = 0;
        barWidth = (AppController.navigationEnabled ? minDim / 5 : minDim / 6) * 2;
        barHeight = 0;

        dirty = true;

        int unitHeight = 0;
        if (lupeImage1 != null) {
            unitHeight = lupeImage1.getHeight();
            // Prefers font C when it is shorter than the icon and four of its heights fit in the
            // bar, then B when shorter than the icon, else A; the bar is as tall as the taller of
            // icon and font.
            if (AppController.fontMediumFaceC.getHeight() < unitHeight
                    && AppController.fontMediumFaceC.getHeight() * 4 < barWidth) {
                font = AppController.fontMediumFaceC;
            } else if (AppController.fontMediumFaceB.getHeight() < unitHeight) {
                font = AppController.fontMediumFaceB;
            } else {
                font = AppController.fontMediumFaceA;
            }
            this.barHeight = lupeImage1.getHeight() > this.font.getHeight()
                    ? lupeImage1.getHeight() : this.font.getHeight();
        }
        else {
            font = AppController.fontMediumFaceB;
            this.barHeight = font.getHeight();
        }
        // With navigation the bar widens to fit five characters plus two icon heights.
        int w = font.stringWidth("OOOOo") + unitHeight * 2;
        if (AppController.navigationEnabled && barWidth < w) {
            barWidth = w;
        }
        int alx = (offset != null) ? (int) offset.x : 0;
        // Centres the bar horizontally, shifted by the x of any offset.
        barX = width / 2 - barWidth / 2 + alx;
        try {
            // Re-runs setModel with the stored projection and scale; dirty is true here, so its
            // cache check cannot skip the recomputation.
            if (model != null) {
                this.setModel(model, scale, null);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    public boolean handlePointer(int gx, int gy) {
        return false;
    }

    @Override
    public boolean handleCommand(Graphics g) {
        if (barY == 0) {
            int o = offset != null ? (int) offset.y : 0;
            // Computed lazily: 11 px plus the bar height above the bottom edge, shifted by any
            // offset y.
            barY = height - barHeight - 11 + o;
        }

        int h = barHeight;
        // Draw height: an even barHeight grows by 1, an odd one by 6, then 10 more; 20 gives 31
        // and 21 gives 37.
        if (h % 2 == 0) {
            h++;
        } else {
            h = h + 6;
        }
        renderer.draw(false, g, barX, barY, barWidth, h + 10);
        return true;
    }

    public int hitTest(int tx, int ty) {
        int bx = width / 4;
        // Hits cover the middle half of the width from barY down; the right half returns -1, the
        // left half +1, anything else 0.
        if (bx <= tx && tx <= width - bx && barY <= ty && ty <= height) {
            return tx > width / 2 ? -1 : +1;
        }
        return 0;
    }

    /**
     * Recomputes the label and bar length for the given projection and zoom.
     */
    public void setModel(Projection m, float scale, Coordinate center) {
        if (scale < 1) {
            scale = 1f;
        }
        renderer.clearCache();
        if (center != null) {
            this.center = center;
        }
        if (m == null) {
            m = model;
        }
        if (m == null) {
            return;
        }
        // Skips work when the same raw data object and scale are already applied and no layout
        // change is pending.
        if (model != null && cachedKey != null && cachedKey == m.getRawData() && scale == this.scale && !this.dirty) {
            return;
        }
        Object loc = m.getRawData();

        // Without raw data the label is just the integer scale, the ruler segments are skipped
        // because labelWidth is 0, and model and cachedKey stay unchanged.
        if (loc == null) {
            int scaleInt = (int) scale;
            label = (scaleInt != 0 ? scaleInt + "" : "");
            barImage = null;
            this.labelWidth = 0;
            return;
        }

        int l = barWidth;

        Coordinate cl = null;
        Coordinate cr = null;
        unit = "m";
        // Takes a second point barWidth grid units from the centre, subtracting from the first
        // coordinate, else from the second, else adding to the second, whichever keeps it
        // non-negative.
        if (this.center != null) {
            int[] p1 = m.locationToGrid(this.center);
            if (p1 != null) {
                if (p1[0] > l) {
                    cr = m.gridToLocation(p1[0] - l, p1[1]);
                } else if (p1[1] > l) {
                    int x = p1[1];
                    cr = m.gridToLocation(p1[0], x - l);
                } else {
                    cr = m.gridToLocation(p1[0], p1[1] + l);
                }
                cl = this.center;
            }
        }
        // Falls back to the grid origin when there is no centre or a projection call returned
        // null.
        if (cl == null || cr == null) {
            cl = m.gridToLocation(0, 0);
            cr = m.gridToLocation(l, 0);
        }
        double distance = cl.distanceTo(cr);
        // Metres per pixel, shared through MapView3.defaultScale.
        MapView3.defaultScale = (float) distance / l;
        int unitMultiplier = roundingStep(distance);
        // Example: barWidth 200 and 3456 m give step 1000, 3000 m, defaultScale 17.28 and a ruler
        // of 173 px; with scale 1 this becomes 3 km and the ruler is recomputed as 3000 / 17.28 *
        // 1 = 173 px.
        int meters = (int) (distance / unitMultiplier) * unitMultiplier;
        distanceValue = meters;
        labelWidth = (int)(meters / MapView3.defaultScale);
        // In the metre case the zoom factor changes only the label; in the km case labelWidth is
        // rebuilt with the factor multiplied back in.
        meters = (int) (meters / scale);
        distanceValue = meters;
        if (distanceValue >= 1000) {
            // Integer division truncates, so 2500 m shows as 2 km with a ruler for 2000 m.
            distanceValue = distanceValue / 1000;
            meters = (int) ((distanceValue * 1000) / MapView3.defaultScale * scale);
            labelWidth = meters;
            unit = "km";
        }
        label = distanceValue + unit;
        barImage = null;
        // Rulers under 10 px fall back to a quarter of the smaller surface side.
        if (labelWidth < 10) {
            labelWidth = minDim / 4;
        }

        model = m;
        this.scale = scale;

        cachedKey = m.getRawData();
    }

    /**
     * Same rounding as setModel but from a given pair, first metres per pixel and second the
     * distance to label; no zoom factor is applied and model and cachedKey stay unchanged.
     */
    public void setScale(FloatPair foc) {
        renderer.clearCache();
        unit = "m";
        MapView3.defaultScale = foc.getFirst();
        int multiplier = roundingStep(foc.getSecond());
        int distance = (int) (foc.getSecond() / multiplier) * multiplier;
        distanceValue = distance;
        labelWidth = (int)(distance / MapView3.defaultScale);
        if (distanceValue >= 1000) {
            distanceValue = distanceValue / 1000;
            distance = (int) ((distanceValue * 1000) / MapView3.defaultScale);
            labelWidth = distance;
            unit = "km";
        }
        label = distanceValue + unit;
        barImage = null;
        if (labelWidth < 10) {
            labelWidth = minDim / 4;
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Optional shift applied to barX in handleTap and to barY in its lazy computation; setOffset
     * alone moves nothing until those run again.
     */
    private Point2d offset;

    public void setOffset(Point2d offset) {
        this.offset = offset;
    }

    @Override
    public boolean handleDrag(int x, int y) {
        return false;
    }

    @Override
    public void setEnabled(boolean b) {
        enabled = b;
    }

    /**
     * Cached renderer whose image paintBar draws; setModel and setScale clear its cache before
     * recomputing.
     */
    CachedImage renderer = new CachedImage(false) {
        @Override
        protected void renderImage(int offset, int yOffset, boolean forceUpdate, Graphics g) {
            paintBar(offset, yOffset, g);
        }
    };
}
