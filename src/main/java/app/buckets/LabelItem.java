package app.buckets;

import app.style.Label;

import org.oscim.utils.pool.Inlist;
import org.oscim.utils.pool.SyncPool;

/**
 * A text label placed on a tile: at a point (x, y), or along a line segment from (startX, startY)
 * to (endX, endY). Items come from POOL.
 */
public class LabelItem extends Inlist<LabelItem> {
	private static final int MAX_POOL = 400;

	public static final SyncPool<LabelItem> POOL = new SyncPool<LabelItem>(MAX_POOL) {
		@Override
		protected LabelItem createItem() {
			return new LabelItem();
		}

		@Override
		protected boolean clearItem(LabelItem item) {
			// the label and text are dropped, so a pooled item keeps no style or string alive
			item.label = null;
			item.text = null;
			return true;
		}
	};

	public float x, y;
	public String text;
	public Label label;
	public float width;
	public float startX, startY, endX, endY;
	public short length;
	public int rank;

	/**
	 * Sets a point label: width is text measured with the label's fill paint, and the line
	 * segment is cleared (length 0 marks a label not placed along a line).
	 */
	public LabelItem set(float x, float y, String text, Label label) {
		this.x = x;
		this.y = y;
		this.text = text;
		this.label = label;
		this.width = label.fillPaint.measureText(text);
		this.startX = this.startY = this.endX = this.endY = 0;
		this.length = 0;
		return this;
	}
}
