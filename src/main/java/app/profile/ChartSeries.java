/*
 * Base for chart series: keeps the value span (at least minSpan), a pixel ratio that the renderer
 * uses as the x-axis extent, and two-slot step and value-scale arrays where slot 0 is the current
 * value and commitValues copies slot 1 into it. computeSteps writes slot 0 directly for a given
 * band count. The renderer assigns owner, label, color and the label widths.
 */
package app.profile;

import javax.microedition.lcdui.Graphics;

/**
 * Data series for the elevation profile chart.
 */
public abstract class ChartSeries {
    protected int divisor;

    private double pixelRatio;
    private double span;
    private double[] stepValues = new double[2];
    private double[] valueScale = new double[2];
    private double minSpan;
    
    public int labelWidth;
    public int valueWidth;
    protected ChartRenderer owner;
    public String label;
    public int color;
    
    public ChartSeries() {}
    
    public ChartSeries(double low, double high, double pixels, double minSpan) {
        this.minSpan = minSpan;
        setRange(low, high);
        setScale(pixels);
    }

    public abstract void layout(int w, int h, int topMargin);
    
    public abstract void paint(Graphics g);
    
    /**
     * A step that truncates to 0 (e.g. 0.4) is reported as 1 so labels and band counts never step
     * by zero.
     */
    public double getStep() {
        return ((int) stepValues[0] != 0) ? stepValues[0] : 1;
    }
    
    public double getPixelRatio() {
        return pixelRatio;
    }
    
    public double getValue() {
        return valueScale[0];
    }
    
    public int getDivisor() {
        return divisor;
    }
    
    /**
     * Returns the smallest multiple of the value's power of ten that is strictly greater than it,
     * e.g. 2400 gives 3000, 3 gives 4 and 1000 gives 2000; values between 5 and 10 step by 5, so 7
     * gives 10. Zero or negative input yields a zero or NaN base, no multiple qualifies and 1 is
     * returned.
     */
    public static double niceStep(double value) {
        // Calc a nice tick step
        double logStep = Math.pow(10, Math.floor(Math.log10(value)));
        if (logStep == 1 && value > 5) logStep = 5;
        for (int j = 1; j <= 10; j++) {
            double step = j * logStep;
            if (value < step) return step;
        }
        return 1;
    }
    
    public void commitValues() {
        stepValues[0] = stepValues[1];
        valueScale[0] = valueScale[1];
    }
    
    public void setScale(double value) {
        pixelRatio = value;
    }

    public void setRange(double low, double high) {
        double value = high - low;
        span = (value < minSpan) ? minSpan : value;
    }

    /**
     * The step splits the span over divisor - 1 bands, and the value scale is the percentage of
     * the axis range (divisor times step) the span fills, e.g. span 180 with 4 bands gives step 70
     * and about 64.3.
     */
    public void computeSteps(int divisor) {
        stepValues[0] = niceStep(span / (divisor - 1));
        valueScale[0] = 100.0 / (divisor * stepValues[0]) * span;
    }
    
    @Override
    public String toString() {
        return "Div = " + span + " " + getStep();
    }
}
