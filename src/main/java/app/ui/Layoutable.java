/*
 * Contract for layout participants: per-item selectable and enabled checks, a frame-layout switch,
 * and a weight and offset.
 */
package app.ui;

public interface Layoutable {
	public boolean isSelectable(Object content_item);
	public boolean isEnabled(Object content_item);
	
	public void setFrameLayout(boolean listBin);
	
	public float getWeight();

	public float getOffset();
	
}
