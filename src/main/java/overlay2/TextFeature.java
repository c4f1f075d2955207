/*
 * Feature2 with its own LineStyle, outside the StyledFeature line.
 */
package overlay2;

import app.style2.LineStyle;

public class TextFeature extends Feature2 {
	public LineStyle style;
}
