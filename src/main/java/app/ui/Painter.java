/*
 * Declares the operations ScalingGraphics forwards to a target that also implements this
 * interface: clipping, opacity, depth, scale, image and text painting, path stroking and animation
 * state.
 */
package app.ui;

import javax.microedition.lcdui.Image;
import render.PathStroker;
import render.TransformMatrix;

/**
 * Interface for objects that can paint in some way.
 */
public interface Painter {
	
    void flush();
    
	void setClip(int x, int y, int width, int height);

	void setOpacity(float opacity);

	void paintWidget(Image image, int x, int y, int flags, int option, boolean scaled);
	
	void reset();

	void setDepth(int value);
	
	void setScale(float value);
	
	void attachStyle(TransformMatrix m);
	
	void setActive(boolean value);
	
	TransformMatrix getStyle();
	
	void paintAt(Image back, int x, int y, int rectBackPadding);
	
	void applyScaled(PathStroker pathStroker);

	void drawText(String text, int x, int y, int width, int height, int anchorLeft);

	boolean isAnimating();

	/**
	 * ScalingGraphics returns 1.0 in place of this value when no Painter is attached.
	 */
	float scaleFor(float width);

}
