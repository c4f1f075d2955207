/*
 * Builds the elevation profile for a track: a ChartRenderer holding the series chosen from track
 * stats and settings toggles, plus three Canvas painters for the plot with axes and cursor, the
 * value labels and the legend. setSelectedPoint turns a coordinate into distance, elapsed time and
 * ascent, stores them as the cursor and repaints all painters. The plot painter detects size
 * changes in its own paint, re-lays out the chart, refreshes the cursor texts and repaints the
 * value painter, so the value labels rely on the plot having painted at the new size.
 */
package app.profile;

import app.geo2.Coordinate;
import app.track3.Track;
import app.track3.TrackStats;
import app.ui3.AppController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import render.CanvasOps;

public class ElevationProfileView {
    private ChartRenderer chart;
    
    private Canvas elevationPainter;
    private Canvas gradePainter;
    private Canvas statsPainter;
    
    private Track route;
    private boolean useFaceB;
    
    private GraphTrace altitudeSeries = null;
    private RedSeries heartRateSeries = null;
    private BlackSeries speedSeries = null;
    
    /**
     * Cursor state: pixelsPerUnit holds the selected distance used for the cursor position (0
     * hides it), cursorX the same distance for the text.
     */
    private int elevationTotal;
    private int distanceTextWidth;
    private int cursorX;
    private float pixelsPerUnit;
    
    private int canvasHeight;
    private int canvasWidth;
    
    private boolean showTime;
    private boolean showDistance;
    private boolean showElevation;

    private int elapsedSeconds;
    private String elevationText;
    private String distanceText;
    private String timeText;
    
    /**
     * initLayers repaints before the painters exist; the null checks in invalidatePainters cover
     * that order.
     */
    public ElevationProfileView(Track route, GraphSettingsScreen settings, boolean fontB) {
        this.route = route;
        useFaceB = fontB;
        initLayers(settings);
        createPainters();
    }
    
    private void setCursor(int x, int elevation, int time) {
        setScale(x);
        this.cursorX = x;
        this.elapsedSeconds = time;
        this.elevationTotal = elevation;
    }
    
    private void createPainters() {
        gradePainter = new Canvas() {
            @Override
            public void paint(Graphics g) {
                paintBackground(this, g, 0xFFFFFF);
                if (!chart.isEmpty()) {
                    chart.paintValues(g);
                }
            }
        };
        elevationPainter = new Canvas() {
            @Override
            public void paint(Graphics g) {
                paintBackground(this, g, 0xFFFFFF);
                int w = g.getCanvasWidth();
                int h = g.getCanvasHeight();
                // Layout and cursor texts are rebuilt only when the canvas size differs from the
                // last painted one; initLayers resets both to 0 so the first paint always does
                // this.
                if (w != canvasWidth || h != canvasHeight) {
                    canvasWidth = w;
                    canvasHeight = h;
                    if (!chart.isEmpty()) {
                        chart.initSize(w, h);
                        updateLabels(route);
                        if (gradePainter != null) {
                            gradePainter.repaint();
                        }
                    }
                }
                if (!chart.isEmpty()) {
                    chart.paintAxes(g);
                }
                paintCursor(g);
            }
        };
        statsPainter = new Canvas() {
            @Override
            public void paint(Graphics g) {
                paintBackground(this, g, 0xFFFFFF);
                if (!chart.isEmpty()) {
                    chart.paintLegend(g);
                }
            }
        };
    }

    private void paintBackground(Canvas painter, Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0.0F, 0.0F, painter.getWidth(), painter.getHeight());
    }

    private void paintCursor(Graphics g) {
        int x = computeCursorX();
        // A position of 0 means no cursor, so nothing is drawn for it.
        if (x > 0) {
            int h = currentFont().getHeight();
            int deltaX = MIDlet.dpToPx(4);
            g.setFont(currentFont());
            g.setColor(0xFF0000);
            
            // draw cursor line and marker
            CanvasOps.setClip(g, x, 0, x, g.getCanvasHeight() - h, 2);
            g.fillTriangle(x - deltaX, 0, x, deltaX, x + deltaX, 0);

            // draw cursor info, flipped to the left side near the right edge
            if (x + 1.5f * distanceTextWidth > g.getCanvasWidth()) {
                deltaX *= -1;
            }
            // Distance, time and ascent texts use rows 0, h and 2h; with no distance text none of
            // the rows are drawn.
            if (distanceText != null) {
                int anchor = (deltaX > 0) ? 20 : 24;
                if (showDistance) g.drawString(formatKm(cursorX) + distanceText, x + deltaX, 0, anchor);
                if (showTime && timeText != null) g.drawString(formatDuration(elapsedSeconds, false) + timeText, x + deltaX, h, anchor);
                if (showElevation && elevationText != null) g.drawString(elevationTotal + elevationText, x + deltaX, 2 * h, anchor);
            }
        }
    }
    
    /**
     * Seconds are dropped and fields padded to two digits, e.g. 3725 gives "01h02" and 125 with
     * the unit gives "02min".
     */
    private String formatDuration(int seconds, boolean showUnit) {
        int hours = seconds / 3600;
        int minutes = (seconds - hours * 3600) / 60;
        StringBuffer sb = new StringBuffer();
        if (hours > 0) {
            if (hours < 10) sb.append('0');
            sb.append(String.valueOf(hours));
            sb.append("h");
            if (minutes < 10) sb.append('0');
            sb.append(String.valueOf(minutes));
        } else {
            if (minutes < 10) sb.append('0');
            sb.append(String.valueOf(minutes));
            if (showUnit) sb.append("min");
        }
        return sb.toString();
    }
    
    /**
     * Integer division by 10 first truncates to two decimals, e.g. 12345 becomes 1234 and then
     * 12.34.
     */
    private String formatKm(int meters) {
        double km = meters / 10 / 100.0;
        return String.valueOf(km);
    }
    
    /**
     * The cursor is shown only for a distance between 0 and the x-axis extent, e.g. width 300,
     * extent 15000 and distance 6000 give x 120; before the first paint canvasWidth is 0, so x is
     * 0 and the cursor stays hidden.
     */
    private int computeCursorX() {
        float totalLength = chart.stepCount * chart.stepValue;
        if (totalLength > pixelsPerUnit && pixelsPerUnit > 0) {
            float factor = canvasWidth / totalLength;   // pixels per data unit
            int x = (int) (pixelsPerUnit * factor);
            return x;
        } else {
            return 0;
        }
    }
    
    /**
     * Duration comes from the first and last point timestamps in milliseconds; each text is null
     * when its total is zero, or when the duration is 60 seconds or less, and paintCursor skips
     * null texts.
     */
    private void updateLabels(Track route) {
        TrackStats stats = route.stats;
        int total = (int) stats.cumulativeDistance;
        int ascent = (int) stats.ascent;
        int last = route.getPointCount() - 1;
        int duration = 0;
        if (last > 0) {
            duration = (int) ((route.getPoint(last).getTimeMillis() - route.getPoint(0).getTimeMillis()) / 1000);
        }
        this.distanceText = (total > 0) ? " von " + formatKm(total) + "km" : null;
        this.timeText = (duration > 60) ? " von " + formatDuration(duration, true) : null;
        this.elevationText = (ascent > 0) ? " von " + ascent + "m" : null;
        if (distanceText != null) distanceTextWidth = currentFont().stringWidth(distanceText);
    }
    
    private void invalidatePainters() {
        if (elevationPainter != null) elevationPainter.repaint();
        if (gradePainter != null) gradePainter.repaint();
        if (statsPainter != null) statsPainter.repaint();
    }

    private void setScale(float newScale) {
        this.pixelsPerUnit = newScale;
    }
    
    /**
     * Without a route or history nothing changes and no repaint happens; a coordinate that
     * getPosition cannot place hides the cursor, otherwise index 0 is the distance and index 1 the
     * time.
     */
    public void setSelectedPoint(Coordinate where) {
        if (route != null && route.history != null) {
            if (where != null) {
                int[] data = route.stats.getPosition(where);
                if (data != null) {
                    setCursor(data[0], TrackStats.ascentUpToDistance(route.model.profile, data[0]), data[1]);
                } else {
                    setScale(0);
                }
            } else {
                setScale(0);
            }
            invalidatePainters();
        }
    }

    public void setDensity(double density) {
        chart.setDensity(density);
    }
    
    Font currentFont() {
        return (useFaceB) ? AppController.fontSmallFaceB : AppController.fontSmallFaceA;
    }
    
    public int getFontHeight() {
        return currentFont().getHeight();
    }
    
    public Canvas getStatsPainter() {
        return statsPainter;
    }

    /**
     * Returns the sum of the value label widths plus 4 dp; the call also sets the widths and
     * default colors that the legend and value painters use.
     */
    public int getLegendHeight() {
        return chart.computeLabelWidths() + MIDlet.dpToPx(4);
    }
    
    public Canvas getElevationPainter() {
        return elevationPainter;
    }
    
    public Canvas getGradePainter() {
        return gradePainter;
    }
    
    /**
     * Altitude needs speed(true) above 1 and heart rate needs a positive rate, while speed only
     * needs its toggle; the order of adding matters since the first series drives setDensity's
     * step choice. With null settings every eligible series is added but the show flags stay
     * false, so the cursor texts are hidden.
     */
    private void initLayers(GraphSettingsScreen settings) {
        canvasWidth = 0;
        canvasHeight = 0;
        chart = new ChartRenderer(this);
        if (route.stats.speed(true) > 1) {
            if (settings == null || settings.altitudeToggle.isChecked()) {
                altitudeSeries = new GraphTrace(route);
                chart.addSeries(altitudeSeries);
            }
        }
        if (route.stats.getHeartRate(true) > 0) {
            if (settings == null || settings.gradeToggle.isChecked()) {
                heartRateSeries = new RedSeries(route);
                chart.addSeries(heartRateSeries);
            }
        }
        if (settings == null || settings.speedToggle.isChecked()) {
            speedSeries = new BlackSeries(route);
            chart.addSeries(speedSeries);
        }
        if (settings != null) {
            showElevation = settings.distanceToggle.isChecked();
            showTime = settings.timeToggle.isChecked();
            showDistance = settings.positionToggle.isChecked();
        }
        invalidatePainters();
    }
}
