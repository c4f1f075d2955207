/*
 * Holds the chart's series and chooses a shared x-axis step (stepValue times stepCount) and a
 * number of horizontal bands (columns), then paints the grid, distance labels, per-series value
 * labels and the legend using the owner's font. addSeries picks the step from the series' pixel
 * ratio and reruns the band choice over all series. initSize must run with a canvas size before
 * the paint methods give sensible output, since it sets width and height and lays out each series.
 * Series read stepCount, stepValue and columns back from this object when they lay out, and the
 * owner reads them to place its cursor.
 */
package app.profile;

import app.core.AppLog;

import java.util.ArrayList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;
import render.CanvasOps;

import shared.onyx.lang.StringTable;

/**
 * Lays out and paints the chart series on a painter page.
 */
class ChartRenderer {
    /**
     * Width of one x-axis tick in distance units; labels show it divided by 1000.
     */
    public int stepValue;
    public int stepCount;
    public int columns;

    private final ElevationProfileView owner;

    /**
     * Half-open range of tick counts tried by chooseStep, derived from the density.
     */
    private int maxSteps;
    private int minSteps;

    public int width;
    public int height;

    private ArrayList<ChartSeries> series = new ArrayList<>();

    public ChartRenderer(ElevationProfileView owner) {
        this.owner = owner;
        setDensity(1.0);
    }

    /**
     * In addSeries the list already holds the new series when this runs, so the division has a
     * non-zero count there.
     */
    private double averageValue() {
        double value = 0;
        for (ChartSeries span : series) {
            value += span.getValue();
        }
        return value / series.size();
    }
    
    private void commitAll() {
        for (ChartSeries span : series) {
            span.commitValues();
        }
    }
    
    /**
     * Tries each tick count in [minSteps, maxSteps), rounds the per-tick size up to a nice step
     * and keeps the count with the least overshoot; ties keep the smaller count. E.g. 12000 with
     * counts 4 to 6: 3000 rounds to 4000 (waste 4000), 2400 to 3000 (waste 3000), 2000 to 3000
     * (waste 6000), so 5 ticks of 3000. A non-positive value leaves the previous step untouched.
     */
    private void chooseStep(double value) {
        if (value <= 0) {
            return;
        }
        double bestWaste = value;
        for (int i = minSteps; i < maxSteps; i++) {
            double nice = ChartSeries.niceStep(value / i);
            double waste = i * nice - value;
            if (bestWaste > waste) {
                bestWaste = waste;
                stepValue = (int) nice;
                stepCount = i;
            }
        }
    }
    
    /**
     * Has a side effect: every series' current step and value scale are overwritten for this band
     * count.
     */
    private double averageFor(int divisor) {
        double value = 0;
        for (ChartSeries span : this.series) {
            span.computeSteps(divisor);
            value += span.getValue();
        }
        return value / this.series.size();
    }

    public void addSeries(ChartSeries span) {
        if (span != null) {
            // The step is chosen from each newly added series' pixel ratio, so the last added
            // series decides it here.
            chooseStep(span.getPixelRatio());
            series.add(span);
            chooseDivisor();
            span.owner = this;
        }
    }
    
    /**
     * Draws labels left to right from x 4, each advanced by its labelWidth plus 10, so
     * computeLabelWidths must have run first; anchor 20 is TOP|LEFT.
     */
    public void paintLegend(Graphics g) {
        g.setFont(owner.currentFont());
        int x = 4;
        int deltaX = 10;
        for (ChartSeries span : series) {
            g.setColor(span.color);
            g.drawString(span.label, x, 0, 20);
            x += span.labelWidth + deltaX;
        }
    }
    
    public void paintAxes(Graphics g) {
        // A zero band or tick count would divide by zero below, and a zero spacing would make the
        // grid loops never advance.
        if (columns == 0 || stepCount == 0) return;
        g.getCanvasWidth();
        int h = height;
        int deltaY = h / columns;
        int deltaX = width / stepCount;
        if (deltaY == 0 || deltaX == 0) return;
        int startX = 0;
        int endX = startX + width;
        int startY = h;
        int fontHeight = owner.currentFont().getHeight();
        float value = 0;
        int increment = stepValue;

        g.setFont(owner.currentFont());
        g.setColor(0xC0C0C0);

        // Grid rows run from the bottom upwards and are pushed down by one font height to leave a
        // text row at the top; the bottom row is passed 3 and the others 1.
        for (int i = startY; i >= 0; i -= deltaY) {   // Horizontal
            int y = (int) (fontHeight + i);
            g.drawLine(startX, y, endX, y);
            if (i == startY) {
                CanvasOps.setClip(g, startX, y, endX, y, 3);
            } else {
                CanvasOps.setClip(g, startX, y, endX, y, 1);
            }
        }
        for (int i = startX; i < endX; i += deltaX) {   // Vertical
            CanvasOps.setClip(g,
                startX + i, fontHeight,
                startX + i, startY + fontHeight,
                1);
        }
        // Tick labels convert the running distance to units of 1000, e.g. a step of 3000 labels
        // 0.0, 3.0, 6.0.
        for (int i = startX; i < endX; i += deltaX) {   // Values
            g.drawString("" + (value / 1000f), i, startY + fontHeight + 3, 20);
            value += increment;
        }
        // Anchor 24 is TOP|RIGHT, so the unit text ends at the right edge of the grid.
        g.drawString(StringTable.kmUnit, endX, startY + fontHeight + 3, 24);
        // Series are painted last so their lines lie over the grid.
        for (ChartSeries span : series) {   // Paint Series
            span.paint(g);
        }
    }
    
    /**
     * Each series gets its own column of labels counting down from its top value by one step per
     * band, e.g. 4 columns, step 50 and divisor 0 give 200, 150, 100, 50. nudgeY is minus half the
     * font height, so each label sits half a line below its grid row. columns must be non-zero
     * here.
     */
    public void paintValues(Graphics g) {
        Font font = owner.currentFont();
        g.setFont(font);
        int h = height;
        int deltaY = h / columns;
        final int margin = 6;
        int fontHeight = font.getHeight();
        int nudgeY = fontHeight / 2 - fontHeight;
        int startY = 0;
        int endY = h;
        int x = 4;

        for (ChartSeries span : series) {
            int step = getStepSize(span);
            int value = columns * step + span.getDivisor();
            g.setColor(span.color);
            for (int i = startY; i < endY; i += deltaY) {   // Horizontal
                g.drawString("" + value, x, i - nudgeY, 20);
                value -= step;
            }
            x += span.valueWidth + margin;
        }
    }
    
    /**
     * Measures each label and the widest value label (the top one) and returns the sum of the
     * value widths; series whose color is -1 get 0xFF, then 0xFF00, then 0xFF0000 in order of
     * addition.
     */
    public int computeLabelWidths() {
        int width = 0;
        int color = 0xFF;
        for (ChartSeries span : series) {
            int lastMax = (int) (((double) columns * span.getStep()) + span.getDivisor());
            span.labelWidth = owner.currentFont().stringWidth(span.label);
            span.valueWidth = owner.currentFont().stringWidth("" + lastMax);
            width += span.valueWidth;
            if (span.color == -1) {
                span.color = color;
                color <<= 0x08;
            }
        }
        return width;
    }
    
    public int getStepSize(ChartSeries span) {
        return (int) span.getStep();
    }
    
    public void initSize(int width, int height) {
        try {
            int fontHeight = owner.currentFont().getHeight();
            // Reserves a text row above and below the plot plus 4 pixels; a non-positive result
            // keeps the previous height.
            int chartHeight = (height - 2 * fontHeight) - 4;
            this.height = (chartHeight > 0) ? chartHeight : this.height;
            this.width = width;
            for (ChartSeries span : series) {
                span.layout(this.width, this.height, fontHeight);
            }
        } catch (Exception e) {
            AppLog.logErrorTrace("initSize failed " + e.getMessage(), e);
        }
    }
    
    public boolean isEmpty() {
        return series.isEmpty();
    }
    
    /**
     * Densities round to whole numbers, and only a changed rounded value resets the range, e.g.
     * 2.4 gives 8 to 13 tick counts; the constructor's 1.0 gives 4 to 6.
     */
    public void setDensity(double density) {
        int old = minSteps / 4;
        int can = (int) (.5 + density);
        if (can != old) {
            minSteps = can * 4;
            maxSteps = can * 7;
            if (series.size() > 0) {
                chooseStep(series.get(0).getPixelRatio());
            }
        }
    }
    
    /**
     * Each pass tries i bands (4 to 6), recomputing every series' steps; when the average is not
     * below averageValue, columns becomes i, so a later pass that reaches that branch replaces an
     * earlier one.
     */
    void chooseDivisor() {
        for (int i = 4; i < 7; i++) {
            double next = averageFor(i);
            if (next < averageValue()) {
                commitAll();
            } else {
                columns = i;
            }
        }
    }
}
