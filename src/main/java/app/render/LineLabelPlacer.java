/*
 * Scans one polyline inside a flat x,y coordinate array and adds a LabelItem for each stretch that
 * runs roughly straight and is long enough for the text. From a node, the stretch is extended over
 * the following nodes until the area, distance or turn test fails. The label is then placed at the
 * stretch's midpoint, and scanning resumes at the last node used. The text is measured once, only
 * when the first long-enough stretch is found.
 */
package app.render;

import app.buckets.LabelItem;
import app.coords.Position3i;
import org.oscim.utils.geom.GeometryUtils;
import org.oscim.utils.geom.LineClipper;
import app.style.Label;

public final class LineLabelPlacer {

	public static void placeLabels(LineClipper settings, float[] coords, String labelText,
	                               Label label, int sum, int len, LabelBucket bucket) {

		float mlen = Position3i.limit / 10;
		float length, text_width = -1;

		// analyze line segments
		int end = sum + len;
		// Stopping two floats before the end keeps the reads of i+2 and i+3 inside the line.
		int max = end - 2;
		int i = sum;

		while (i < max) {
			float x1 = coords[i + 0];
			float y1 = coords[i + 1];
			float x2 = coords[i + 2];
			float y2 = coords[i + 3];

			float dx = x1 - x2;
			float dy = y1 - y2;
			// Repeated points are skipped so the normalisation below never divides by zero.
			if (dx == 0 && dy == 0) {
				i += 2;
				continue;
			}

			length = (float) Math.sqrt(dx * dx + dy * dy);

			dx /= length;
			dy /= length;

			// extend the segment over the following nodes while the direction holds
			int last = i;
			for (int j = i + 4; j < end; j += 2) {
				float dx1 = coords[j + 0] - x2;
				float dy1 = coords[j + 1] - y2;
				if (dx1 == 0 && dy1 == 0)
					continue;

				float dev = GeometryUtils.area(x1, y1, x2, y2, coords[j + 0], coords[j + 1]);
				// A large triangle area between the stretch's start, its current end and the next
				// node means the next node strays too far from the line.
				if (dev > 1000)
					break;

				length = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
				dx1 /= length;
				dy1 /= length;
				if (dev / 2 > length * length)
					break;

				// stop where the direction changes
				double turn = dx1 * (dy + dy1) - dy1 * (dx + dx1);
				if (turn > 0.1 || turn < -0.1)
					break;

				last = j - 2;
				x2 = coords[j + 0];
				y2 = coords[j + 1];
			}

			float segX = x2 - x1;
			float segY = y2 - y1;
			length = (float) Math.sqrt(segX * segX + segY * segY);
			if (length < mlen) {
				i += 2;
				continue;
			}

			if (text_width < 0)
				text_width = label.fillPaint.measureText(labelText);

			// Text may be up to twice the stretch length, so a text width of 120 needs a length of
			// at least 60.
			if (length < (text_width * 0.5)) {
				i += 2;
				continue;
			}

			// order the end points by x
			float startX, startY, endX, endY;
			// After this, start is the end point with the smaller x.
			if (x1 < x2) {
				startX = x1;
				startY = y1;
				endX = x2;
				endY = y2;
			} else {
				startX = x2;
				startY = y2;
				endX = x1;
				endY = y1;
			}

			LabelItem ll = LabelItem.POOL.get();

			ll.x = startX + (endX - startX) / 2;
			ll.y = startY + (endY - startY) / 2;
			ll.text = labelText;
			ll.label = label;
			ll.width = text_width;
			ll.startX = startX;
			ll.startY = startY;
			ll.endX = endX;
			ll.endY = endY;
			ll.length = (short) length;
			ll.rank = 0;

			bucket.labels.add(ll);

			// Continues from the last node the stretch covered, so the covered nodes are not
			// scanned again as starts.
			i = last + 2;
		}
	}
}
