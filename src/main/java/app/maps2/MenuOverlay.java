/*
 * Draws a menu icon at the bottom-left of a map surface and reports whether a point falls near it.
 * Bounds are recomputed on the next draw only after handleTap marks them dirty.
 */
package app.maps2;

import app.core.BackgroundStyle;
import app.core2.IconLoader;
import app.geom.Point2d;
import app.overlay2.MapSurface;
import app.ui.Painter;
import app.ui3.InputTarget;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuOverlay implements InputTarget{

	private int height;
	private int width;
	private static int MARGIN = 40;
	protected int left;
	protected int top;
	protected int bottom;
	private Image icon;
	private boolean dirty = true;
	protected int right;
	private static int PADDING = 10;
	private boolean enabled;
	private Point2d anchor;
	
	public MenuOverlay(MapSurface surface) {
		this.height = surface.getHeight();
		this.width = surface.getWidth();
		activate();
	}
	
	/**
	 * Takes the new surface size. setAnchor does not mark dirty, so a new anchor applies only
	 * after the next call here.
	 */
	public void handleTap(int width, int height) {
		this.height = height;
		this.width = width;
		dirty = true;
	}

	public boolean handleDrag(int x, int y) {
		return false;
	}

	public boolean handlePointer(int x, int y) {
		return false;
	}

	public boolean handleCommand(Graphics g) {
		if (!enabled)
			return false;
		if (this.icon==null){
		    this.icon = IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_SMALL_GRADIENT_ALT, "menu.svg");
		}
		int x = 0 ,y = 0;
		int height = this.icon.getHeight();
		int width = this.icon.getWidth();
		// With no anchor, a surface height of 480 and a 48-pixel icon, bottom is 496 and top is
		// 448; a set anchor shifts both.
		if (dirty){
		    dirty = false;
			if (anchor!=null) {
		        x = (int) anchor.x;
		        y = (int) anchor.y;
			} 
		    left = x ;
		    bottom = this.height + (height/3)+ y;
		    top = bottom - height ;
	        right = left + width;

	    }
		if(g instanceof Painter){
			// 36 is Graphics.BOTTOM | Graphics.LEFT, so the icon's lower-left corner sits PADDING
			// right of left and PADDING above bottom.
			g.drawImage(icon,left+PADDING, bottom-PADDING, 36);			
		}else{
			g.drawImage(icon,left+PADDING, bottom-PADDING, 36);
		}
		
		return true;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public boolean containsPoint(int x, int y) {
		// The hit area is the bounds widened by MARGIN, with the lower edge taken from the surface
		// height.
		return (x >= left - MARGIN && x <= right + MARGIN && y >= top - MARGIN && y <= height + MARGIN);
	}

	public void setAnchor(Point2d anchor) {
		this.anchor = anchor;
	}
	
	public void activate(){
		this.enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}
	


}
