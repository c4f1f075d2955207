package overlay2;

import app.style2.FillStyle;
import app.style2.LineStyle;

/**
 * Feature with a line style for borders and a fill style.
 */
public abstract class StyledFeature extends Feature2 {
	public LineStyle style; // Borders of lines
	public FillStyle paint; // Color interior of polygons
}
