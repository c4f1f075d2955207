package app.ui;

import javax.microedition.lcdui.g0_2;
import render.PathStroker;
import render.TransformMatrix;

/**
 * Interface for objects that can paint in some way.
 */
public interface Painter {
	
    void flush();
    
	void setClip(int x, int y, int width, int height);

	void setOpacity(float opacity);

	void paintWidget(g0_2 image, int x, int y, int flags, int option, boolean scaled);
	
	void reset();

	void setDepth(int value);
	
	void setScale(float value);
	
	void attachStyle(TransformMatrix m);
	
	void setActive(boolean value);
	
	TransformMatrix getStyle();
	
	/**
	 * Paints back at x, y with the given padding.
	 */
	void paintAt(g0_2 back, int x, int y, int rectBackPadding);
	
	void applyScaled(PathStroker pathStroker);

	void drawText(String text, int x, int y, int width, int height, int anchorLeft);

	boolean isAnimating();

	float scaleFor(float width);

}
