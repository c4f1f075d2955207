package app.track4;

import app.core.ObjectList;
import app.geo2.Coordinate;
import app.track3.Track;
import app.track3.TrackPoint;
import app.track3.TrackStats;
import app.ui3.AppController;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import render.CanvasOps;
import render.PathStroker;

/**
 * Paint route elevation profile. The profile starts at origin and extends to
 * the right and upwards. First, 'width' determines how much horizontal space in
 * pixels is available. Note that the actual profile may be smaller than the
 * 'width' and 'height', it depends on its property. Nb. if 'width' and 'height'
 * are not set (-1), a larger space will be used.
 */
public class ElevationProfile {

	private TrackPoint startPoint;

	private int xTickCount;

	private int yTickCount;

	private int[] points;

	private int pointCount;

	public int originX;

	public int originY;

	// track dist
	private String distanceText;

	private String durationText;

	private String ascentText;

	/**
	 * Value at start in equal to or less than real track data at start.
	 */
	private int yBase;

	private int yUnit;

	/**
	 * Unit width (in meter) for each horizontal tick.
	 */
	private int xUnit;

	// this distance to draw cursor at
	private int cursorDistance;

	private int cursorSeconds;

	private int cursorAltitude;

	/**
	 * Width in pixels available for horizontal profile plus labels.
	 */
	public int width;

	/**
	 * Height in pixels available for vertical profile plus labels.
	 */
	public int height;

	/**
	 * Total width available for horizontal profile plus labels.
	 */
	private int totalWidth;

	private PathStroker pathShape;

	public int labelColor = 0x505050;

	public int axisColor = 0x0000ff;

	/**
	 * Height in pixels available for horizontal profile labels.
	 */
	private int labelHeight;

	/**
	 * Width in pixels available for vertical profile labels.
	 */
	private int labelWidth;

	private String title;

	private float scaleX;

	private int cursorMargin;

	private int fontHeight;

	private int cursorX;

	/**
	 * Horizontal displacement of rendered chart.
	 */
	public int shiftX;

	/**
	 * Create new profile view.
	 * 
	 * @param track
	 *            the source data.
	 * @param ox
	 *            the horizontal 'origin' on screen.
	 * @param oy
	 *            the verical 'origin' on screen
	 * @param w
	 *            the width, or -1
	 * @param h
	 *            the height, or -1 for half the width
	 * @param pageWidth
	 *            the visible width
	 * @param theTitle
	 *            optional title
	 */
	public ElevationProfile(Track track, int ox, int oy, int w,
			int h, int pageWidth, String theTitle) {

		ObjectList<TrackPoint> trackPoints = track.getPoints();
		// The track must have at least one point, or elementAt(0) fails.
		startPoint = trackPoints.elementAt(0);
		title = theTitle;
		xTickCount = 6;
		yTickCount = 5;

		// Without a fixed width the chart gets two or three page widths and is scrolled by shiftX,
		// while totalWidth stays one page.
		if (pageWidth > 0 && w == -1) {
			// measure horizontal (i.e. distance)
			// expand 'pageWidth' if the track is long, i.e. decrease
			// magnification.
			if (track.stats.cumulativeDistance > 50000.0f) {
				width = pageWidth * 3;
				xTickCount *= 3;
			} else {
				width = pageWidth * 2;
				xTickCount *= 2;
			}
			w = pageWidth;
		} else {

			width = w;
		}

		totalWidth = w;
		originY = oy;
		originX = ox;
		// Uses w after it was replaced by pageWidth, so the default height is half the visible
		// width.
		height = (h == -1) ? w / 2 : h;

		Font font = AppController.fontSmallFaceA;

		// space for vertical elevation label like e.g.: 9000
		labelWidth = font.stringWidth("0000") + 3;
		fontHeight = font.getHeight();
		labelHeight = (theTitle == null) ? 0 : fontHeight;

		float min = track.getMinAltitude();
		float max = track.getMaxAltitude();

		if (max < 50)
			max = 50;

		// If no unit fits, xUnit stays at the smallest unit, 25, with xTickCount ticks.
		xUnit = 25;
		for (int i = 40000; i >= 25; i /= 2) {

			if (i == 1250) {
				i = 2000;
			}
			if (i == 125) {
				i = 200;
			}
			// Steps 40000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25; the first unit
			// giving at least xTickCount ticks wins, e.g. 12 km with 6 ticks picks 2000 m and sets
			// 7 ticks.
			int u = (int) (track.stats.cumulativeDistance / i);

			if ((u + 1) >= xTickCount) {
				xUnit = i;
				xTickCount = u + 1;
				break;
			}
		}

		// pixels per meter of distance
		scaleX = (float) (width - labelWidth) / (xTickCount * xUnit);

		yUnit = 0;
		for (int i = 400; i >= 1; i /= 2) {

			if (i == 12) {
				i = 20;
			}
			// Steps 400, 200, 100, 50, 25, 20, 10, 5, 2, 1, with max at least 50 so a unit always
			// fits; e.g. max 230 picks 25 for 9 ticks, then 11 with the two extra.
			int u = (int) max / i;
			if (u >= yTickCount) {
				yUnit = i;
				yTickCount = u + 2; // plus 2 for lower bound and upper-most

				break;
			}

		}

		float pixelsPerUnitY = (height - labelHeight) / (float) (yTickCount * yUnit);

		// Same value as minSeed but kept as int for the axis labels.
		yBase = (int) (min / yUnit) * yUnit;
		// Snaps min down to a multiple of yUnit so the lowest grid line sits at or below the start
		// value.
		float minSeed = min - min % yUnit; // substract rest modulo scale; e.g.
											// (23 - 3) when 10 is yscale

		app.core.ObjectList _altitudes = track.history;

		int len = _altitudes.size();
		int maxY = height;
		if (len > 0) { // convert 'real' history points:

			points = new int[len * 2];
			for (int i = 0, b = 0; i < len; i++, b += 2) {

				int val = ((Integer) _altitudes.elementAt(i)).intValue();

				// low 18 bits: distance in units of 4 meter, rest: altitude
				points[b] = labelWidth
						+ (int) ((val & 0x3ffff) * 4 * scaleX);
				// History entries pack distance in the low 18 bits (units of 4 m) and altitude
				// above them, so 0x3ffff caps one entry at 262143 * 4 = 1048572 m.
				points[b + 1] = maxY - (int) (((val >> 18) - minSeed) * pixelsPerUnitY);
				pointCount += 2;
			}
		} else {

			// derive the profile from the track points:

			Coordinate prev = startPoint;
			len = trackPoints.size();

			float distance = 0;

			points = new int[len * 2];
			for (int i = 0, b = 0; i < len; i++, b += 2) {

				Coordinate point = trackPoints.elementAt(i);

				distance += point.distanceTo(prev);
				points[b] = labelWidth + (int) (distance * scaleX);
				points[b + 1] = maxY
						- (int) ((point.getAltitude() - minSeed) * pixelsPerUnitY);

				pointCount += 2;
				prev = point;
			}
		}
	}

	private String formatDuration(int secs, boolean inclUnit) {

		// Seconds below a minute are dropped; e.g. 3725 gives "01h02", 125 gives "02min", or "02"
		// when inclUnit is false.
		int hours = secs / 3600;
		int minutes = (secs - hours * 3600) / 60;
		StringBuffer fmt = new StringBuffer();
		if (hours > 0) {
			if (hours < 10)
				fmt.append('0');
			fmt.append(String.valueOf(hours));
			fmt.append("h");

			if (minutes < 10)
				fmt.append('0');
			fmt.append(String.valueOf(minutes));
		} else {

			if (minutes < 10)
				fmt.append('0');
			fmt.append(String.valueOf(minutes));

			if (inclUnit) {

				fmt.append("min");
			}
		}
		return fmt.toString();
	}



	// format meters as km, cutting off below 10 meter
	private String formatKm(int meterDistance) {

		// Integer division drops the metres below 10, e.g. 12345 becomes 1234 and then 12.34.
		meterDistance /= 10;

		return String.valueOf((double) meterDistance / 100);
	}

	/**
	 * Render profile at given area.
	 */
	public void paint(Graphics g) {

		// calculate the drawable height minus descriptions
		int yStep = (height - labelHeight) / yTickCount;

		if (yStep == 0)
			return;

		int fullOriginY = originY + height;
		int fullHorizontalWidth = originX + width;

		int fullLabelWidth = originX + labelWidth;
		int fullLabelHeight = originY + labelHeight;

		g.setFont(AppController.fontSmallFaceA);
		g.setColor(axisColor);

		int clipWidth = fullHorizontalWidth;

		if (labelHeight > 0) {

			g.drawString(" m", originX + 1, originY, 20);

			if (totalWidth < fullHorizontalWidth) { // top right most

				clipWidth = totalWidth + originX;
			}
			g.drawString("km", clipWidth, originY, 24);

			if (title != null) {

				g.drawString(title, clipWidth / 2, originY, 17);
			}
		} // else ... title not drawn

		g.setColor(0xd0d0d0);
		for (int i = 0, y = fullLabelHeight; i < yTickCount; i++, y += yStep) {

			g.drawLine(fullLabelWidth, y, clipWidth, y); // right -most
		}

		// save clipping to restore after drawing of vertical labels
		int sx = g.getClipX();
		int sy = g.getClipY();
		int swidth = g.getClipWidth();
		int sheight = g.getClipHeight();

		g.flush();

		// Chart lines and path scroll with shiftX; labels on the y axis are drawn untranslated
		// afterwards.
		g.translate(-shiftX, 0);

		int xStep = (width - labelWidth) / xTickCount;
		g.setColor(0xd0d0d0);
		for (int i = fullLabelWidth; i < fullHorizontalWidth; i += xStep) {

			g.drawLine(i, fullLabelHeight, i, fullOriginY);
		}

		g.setColor(axisColor);

		if (this.pathShape == null) {
			this.pathShape = new PathStroker();
		} else {
			this.pathShape.clear();
		}

		// A track without points leaves the path empty.
		if (points.length > 0) {
			this.pathShape.moveTo(points[0] + originX, points[1] + originY);

			for (int i = 0; i < points.length - 1; i += 2) {

				this.pathShape.lineTo(points[i] + originX, points[i + 1]
						+ originY);
			}
		}

		CanvasOps.measureWidth(g, 5);
		
		this.pathShape.setMode(1, g);
		
		this.pathShape.stroke(g);
		
		this.pathShape.setMode(0, g);
		
		CanvasOps.measureWidth(g, 1);

		g.translate(shiftX, 0);
		
		g.reset();

		g.flush();

		g.translate(-shiftX, 0);
		
		// - - - - - - - - - - - - - - - - - - - - - -
		// labels:

		int xIntervals = (labelWidth + 4) / xStep;


		g.setColor(labelColor);

		String point;

		if (xIntervals == 0) {

			float i = 0;
			for (int x = fullLabelWidth; x < fullHorizontalWidth; x += (xStep * 1)) {

				point = "" + (i / 1000);

				g.drawString(point, x, fullOriginY + 3, 20);

				i += (xUnit * 1);
			}

		} else if (xIntervals == 1) {

			float i = 0;
			for (int x = fullLabelWidth; x < fullHorizontalWidth; x += (xStep * 2)) {

				point = "" + (i / 1000);

				g.drawString(point, x, fullOriginY + 3, 20);

				i += (xUnit * 2);
			}

		} else { // default

			g.drawString("0", fullLabelWidth, fullOriginY + 3, 20);
			point = "" + ((float) (xUnit * xTickCount) / 1000);

			g.drawString(point, originX - labelWidth + xStep * xTickCount,
					fullOriginY + 3, 20);

		}

		// draw a red line at <distance> position (which has been transformed
		// to canvas screen coordinates):

		if (cursorX > 0) {

			g.setColor(0x00ff0000);

			// note - this also translates to originX:
			int cursX = cursorX + fullLabelWidth;

			CanvasOps.setClip(g, cursX, fullLabelHeight, cursorX + fullLabelWidth,
					fullOriginY, 2);

			if (distanceText != null) {

				int boxWidth = AppController.fontSmallFaceA.getHeight();

				int alignH;
				int pan;

				// Near the right edge the text is anchored right and moves left of the cursor.
				if (width - cursX - cursorMargin < 0) {
					// on right-side:
					alignH = 8;
					pan = -2;

				} else {

					alignH = 4;
					pan = 2;

				}

				alignH |= 0x40;

				g.drawString("Position", cursX + pan, fullOriginY - boxWidth * 4,
						alignH);

				g.drawString(
						(formatKm(cursorDistance) + distanceText), cursX + pan,
						fullOriginY - boxWidth * 3, alignH);

				if (ascentText != null) {

					g.drawString(
							(cursorAltitude + ascentText), cursX + pan,
							fullOriginY - boxWidth * 2, alignH);
				}

				if (durationText != null) {

					g.drawString((formatDuration(cursorSeconds, false) + durationText),
							cursX + pan, fullOriginY - boxWidth * 1, alignH);

				}

			} else {

				// keep just anchor
				g.drawString("POS.", cursX + 1, fullOriginY - 2, 68);
			}
		}
		
		// ->>>>>>>>>>>>>>> BEGIN y-axis >>>>>>>>>>>>>>>>>>>>>>>>>

		// restore clip
		g.translate(shiftX, 0);

		g.setClipRect(sx, sy, swidth, sheight);

		g.reset();

		g.setColor(-1);

		// paint on top to mask on spikes
		g.fillRect(0.0F, fullLabelHeight, fullLabelWidth, fullOriginY);

		// Same choice for the y labels, using the font height: 0 every line, 1 every second, 2 the
		// ends plus the middle, otherwise the ends only.
		int yIntervals = (fontHeight + 4) / yStep;

		g.setColor(labelColor);
		int vals = yUnit * yTickCount; // start with highest value

		if (yIntervals == 0) {

			// don't show gaps, paint all values:

			for (int i = fullLabelHeight; i < fullOriginY; i += (yStep * 1)) {
				g.drawString("" + (yBase + vals), originX + 1, i, 20);

				vals -= (yUnit * 1);
			}
		} else if (yIntervals == 1) {

			for (int i = fullLabelHeight; i < fullOriginY; i += (yStep * 2)) {
				g.drawString("" + (yBase + vals), originX + 1, i, 20);

				vals -= (yUnit * 2);
			}
		} else if (yIntervals == 2) {

			// draw to labels in between:

			g.drawString("" + (vals / 2 + yBase), originX + 1,
					fullLabelHeight + ((height - labelHeight) / 2), 20);
			g.drawString("" + (vals + yBase), originX + 1, fullLabelHeight, 20);
			g.drawString("" + yBase, originX + 1, fullOriginY, 20);

		} else {

			g.drawString("" + (vals + yBase), originX + 1, fullLabelHeight, 20);
			g.drawString("" + yBase, originX + 1, fullOriginY, 20);
		}

		g.setColor(0xd0d0d0);

		CanvasOps.setClip(g, fullLabelWidth, fullOriginY,
				clipWidth, fullOriginY, 3);
		CanvasOps.setClip(g, fullLabelWidth, fullLabelHeight,
				fullLabelWidth, fullOriginY, 3);

	}

	/**
	 * Set the cursor position as distance expressed in meter.
	 */
	public void setCursorDistance(float distance) {

		// do inclusive only if not greater full line x:
		if ((xTickCount * xUnit) > distance && distance > 0) {

			cursorX = (int) (distance * scaleX);
		} else
			cursorX = 0;
	}

	/**
	 * Move vertical red position line.
	 * 
	 */
	public void setCursorInfo(int distance, int altitude, int timeSeconds) {

		setCursorDistance(distance);

		this.cursorDistance = distance;
		this.cursorSeconds = timeSeconds;
		this.cursorAltitude = altitude;
	}

	/**
	 * Recalculation of distance, height and duration descriptions.
	 */
	public void updateLabels(Track track) {

		TrackStats stats = track.stats;

		int distance = (int) stats.cumulativeDistance;
		int ascent = (int) stats.ascent;
		int count = track.getPointCount();
		int seconds = 0;

		if (count > 0) {

			// Duration counts from the first to the last point's timestamp, so it stays 0 with no
			// points.
			seconds = (int) ((track.getPoint(count - 1)
					.getTimeMillis() - (track.getPoint(0)).getTimeMillis()) / 1000);

		}

		this.distanceText = (distance > 0) ? (" von " + formatKm(distance) + "km")
				: null;

		// Durations of one minute or less get no text.
		this.durationText = (seconds > 60) ? (" von " + formatDuration(seconds,
				true)) : null;

		this.ascentText = (ascent > 0) ? (" von " + ascent + "m") : null;

		if (distanceText != null) {

			// Width of the distance suffix keeps the cursor text from running past the right edge.
			cursorMargin = AppController.fontSmallFaceA.stringWidth(distanceText);
	
		}

	}

}
