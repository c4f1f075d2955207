/*
 * Wraps a Graphics target and moves each shape to where its reference point would land if scaled
 * by scale about the origin; only some calls also scale the shape's size. Each draw call picks a
 * reference point: the shape's centre, its first corner, or the fixed origin from setOrigin, which
 * lasts until flush2. updateOffset turns that point into offsetX and offsetY, and the call adds
 * them to its coordinates before passing them to target. offsetX and offsetY are shared scratch
 * values that every call overwrites. Painter-style calls go to renderer and do nothing while
 * renderer is null.
 */
package app.ui;

import app.ui2.BasicScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import render.PathStroker;

public class ScalingGraphics extends BasicScreen {

	/**
	 * When true, the calls that honour it use fixedX and fixedY as the reference point instead of
	 * the shape's own point. setOrigin sets it and flush2 clears it.
	 */
	private boolean useFixedCenter = false;
    private int offsetX = 0; // how much it has grown horizontally
    private int offsetY = 0; // how much it has grown vertically
    public float scale = 1.0f;
    private Graphics target;
    /**
     * Non-null only after setTarget receives a target that also implements Painter.
     */
    private Painter renderer;
    private boolean resetPending = false;
    private int fixedX;
    private int fixedY;

    // Offset of the point (x, y) after scaling around the origin
    private void updateOffset(float x, float y) {
        if (resetPending) {
            offsetX = 0;
            offsetY = 0;
            resetPending = false;
        } else {
           
                // Example: scale 1.5 and x 100 give offsetX 50, so a shape anchored at x 100 draws
                // at 150. Scale 1 gives 0.
                offsetX = (int) (x * scale - x);
                offsetY = (int) (scale * y - y);
         
        }
    }


    private void applyOffset(float x, float y) {
        if (useFixedCenter) {
            updateOffset(fixedX, fixedY);
        } else {
            updateOffset(x, y);
        }
    }

	@Override
	public void drawString(String text, int x, int y, int anchor) {
		// Positions here are scaled directly rather than offset; the compound assignment
		// truncates, so x 7 at scale 1.5 becomes 10.
		x*= scale;
		y*= scale;
		target.drawString(text, x, y, anchor);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		
        int refX , refY ;
        if (useFixedCenter) {
            refX = fixedX;
            refY = fixedY; 
        }else{
            // The reference is the centre of the arc's bounding box. Width and height pass through
            // unscaled, so only the position changes.
            refX = x + width / 2;  
            refY = y + height / 2; 
        }
        updateOffset(refX, refY);
        x += offsetX;
        y += offsetY;
			target.fillArc(x, y, width, height, startAngle,
				arcAngle);
	}

	@Override
	public void fillCircle(int xCenter, int yCenter, int radius) {

        int refX , refY ;
        if (useFixedCenter) {
            refX = fixedX;
            refY = fixedY;
        } else {
            refX = xCenter;
            refY = yCenter;
        }
        updateOffset(refX, refY);
        
        xCenter += offsetX;
        yCenter += offsetY;

        // Unlike fillArc, this call also scales the size: the radius is multiplied by scale and
        // truncated to int.
        target.fillCircle(xCenter, yCenter, (int) (radius*scale));
	}

	@Override
	public void fillRect(float x, float y, float width, float height) {
		applyOffset(x, y);
		x += offsetX;
		y += offsetY;
		
		// Without a fixed origin the size is scaled as well; with one, the rectangle only moves.
		// The reference is the top-left corner, not the centre.
		if(!useFixedCenter){
			target.fillRect(x, y, (int) (width * scale), (int) (height * scale));
		}else{
			target.fillRect(x, y, (int) (width * 1.0f), (int) (height * 1.0f));
		}
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		applyOffset(x, y);
		x += offsetX;
        y += offsetY;
		
		if(!useFixedCenter){
			target.fillRoundRect(x, y, (int) (width * scale), (int) (height * scale), arcWidth, arcHeight);
		}else{
			target.fillRect(x, y, width * 1, height * 1);
		}
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
				
        int refX , refY ;
        if (useFixedCenter) {
            refX = fixedX; 
            refY = fixedY;
        }else{
        		// Centroid example: vertices (0,0), (30,0) and (0,30) give (10,10). At scale 2
        		// every vertex shifts by 10, so the triangle moves but keeps its size.
        		refX = (int)((x1 + x2 + x3) / 3.0f); 
        		refY = (int)((y1 + y2 + y3) / 3.0f);
        }
        updateOffset(refX, refY);
		x1 += offsetX;
        y1 += offsetY;
        x2 += offsetX;
        y2 += offsetY;
        x3 += offsetX;
        y3 += offsetY;
			target.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public Font getFont() {
		return target.getFont();
	}

	@Override
	public void flush() {
		if (renderer != null) renderer.flush();
	}

	@Override
	public void drawText(String text, int x, int y, int width, int height,
			int anchor) {
		// Only y and width are scaled before the renderer gets them; x and height pass through
		// unchanged.
		if (renderer != null) renderer.drawText(text, x, (int) (y * scale),
				(int) (width * scale), height, anchor);
		else drawString(text, y, width, anchor);
	}

	@Override
	public void setColor(int alpha) {
		target.setColor(alpha);

	}

	@Override
	public boolean isAnimating() {
		return renderer!= null && renderer.isAnimating();
	}

	@Override
	public float scaleFor(float desired) {
		return renderer!= null ? renderer.scaleFor(desired) : 1.0f;
	}

	@Override
	public void setFont(Font font) { target.setFont(font); }

	@Override
	public void setClip(int x, int y, int width, int height) {
		if (renderer != null) renderer.setClip(x, y, width, height);
	}

	@Override
	public void setOpacity(float opacity) {
		if (renderer != null) renderer.setOpacity(opacity);
	}

	@Override
	public void setOrigin(int x, int y) {
		// Pins the reference point for later calls until flush2; setOrigin draws nothing itself.
		fixedX = x;
		fixedY = y;
		useFixedCenter = true;
	}


	@Override
	public void paintWidget(Image image, int x, int y, int flags,
			int option, boolean useClip) {
		if (renderer!= null) {

	        int refX, refY;

	        if (useFixedCenter) {
	            refX = fixedX;
	            refY = fixedY;
	        } else {
	            // Both coordinates use image.getWidth(), so the same half-extent is added to x and to y.
	            refX = x + image.getWidth() / 2; 
	            refY = y + image.getWidth() / 2; 
	        }
	        updateOffset(refX, refY);
	        	x += offsetX;
	        	y += offsetY;
	        	renderer.paintWidget(image, x, y, flags, option, useClip);
		}
	}

	@Override
	public void setDepth(int depth) { if (renderer!= null) renderer.setDepth(depth); }

	@Override
	public void setScale(float value) { if (renderer!= null) renderer.setScale(value); }

	public Graphics asGraphics() { return this; }

	@Override
	public void reset() { if (renderer!= null) renderer.reset(); }

	@Override
	public void setActive(boolean value) { if (renderer!= null) renderer.setActive(value); }

	/**
	 * Must run before any draw call, because target is used without a null check. A target that is
	 * not a Painter leaves renderer as an earlier call set it.
	 */
	public void setTarget(Graphics target2) {
		target = target2;
		if (target instanceof Painter) renderer = (Painter) target;
	}

	@Override
	public void applyScaled(PathStroker matrix) {
		// The renderer receives the stroker in the form returned by its scaled(scale) call.
		if (renderer != null) renderer.applyScaled(matrix.scaled(scale));
	}



    @Override
    public void flush2() { useFixedCenter = false; }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Always uses the centre of the bounding box, even when a fixed origin is set.
        updateOffset(x + width / 2, y + height / 2);
        x += offsetX; y += offsetY;
        target.drawArc(x, y, width, height, startAngle, arcAngle);
    }
    @Override
    public void drawCircle(int xCenter, int yCenter, int radius) {
      
        int refX , refY ;
        if (useFixedCenter) {
            refX = fixedX;
            refY = fixedY;
        } else {
            refX = xCenter;
            refY = yCenter;
        }
        updateOffset(refX, refY);
        
        xCenter += offsetX;
        yCenter += offsetY;
  
        target.drawCircle(xCenter, yCenter, (int) (radius* scale));
    }
    @Override
    public void drawImage(Image image, int x, int y, int anchor) {
        
        int refX , refY ;
        if (useFixedCenter) {
            refX = fixedX;
            refY = fixedY;
        } else {
            refX = x + image.getWidth() / 2; 
            refY = y + image.getWidth() / 2; 
        }
        updateOffset(refX, refY);
        x += offsetX;
        y += offsetY;
        target.drawImage(image, x, y, anchor);
    }
    @Override
    public void drawRotatedImage(Image image, int x, int y, int w, int h, int anchor) {
        if (renderer != null) { 
            
            int refX , refY ;
            if (useFixedCenter) {
                refX = fixedX;
                refY = fixedY;
            } else {
                refX = x + image.getWidth() / 2; 
                refY = y + image.getWidth() / 2; 
            }
            updateOffset(refX, refY);
             x += offsetX;
             y += offsetY;
             // Running updateOffset on w and h turns them into w*scale and h*scale, so 20 by 10 at
             // scale 2 becomes 40 by 20. This overwrites offsetX and offsetY, so it has to come
             // after x and y are shifted.
             updateOffset(w, h);
             w += offsetX;
             h += offsetY;
             target.drawRotatedImage(image, x, y, w, h, anchor); 
        }
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // Both endpoints shift by the offset of the first endpoint (or of the fixed origin), so
        // the line keeps its length.
        applyOffset(x1, y1);
        x1 += offsetX; y1 += offsetY; x2 += offsetX; y2 += offsetY;
        target.drawLine(x1, y1, x2, y2);
    }
}
