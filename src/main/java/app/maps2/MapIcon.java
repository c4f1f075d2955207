/*
 * Draws a rotatable icon at the right edge of the canvas, below a fixed offset plus an optional
 * anchor, and marks itself for repositioning on each tap. The draw pass computes the position
 * lazily on the first call after needsPosition is set, then paints only when the angle is away
 * from zero.
 */
package app.maps2;

import app.core.BackgroundStyle;

import app.core2.IconLoader;

import app.geom.Point2d;

import app.ui.Painter;

import app.ui3.InputTarget;

import javax.microedition.midlet.MIDlet;

/**
 * Klein-Icon (z. B. Kompassrose) am Kartenrand, das per Drehwinkel
 * ausgerichtet werden kann.
 */
public class MapIcon
	implements InputTarget
{

	protected int screenX;
	protected int screenY;
	private boolean enabled = true;
	private int angle;
	private boolean needsPosition = true;
	private javax.microedition.lcdui.Image icon = IconLoader.loadIcon(
		IconLoader.theme.boxSmall, 
		BackgroundStyle.PRESET_WHITE_GRADIENT, 
		"comp.svg");

	private Point2d anchor;

	@Override
	public void handleTap(int x, int y)
	{
		needsPosition = true;
	}


	@Override
	public boolean handlePointer(int x, int y)
	{
		return false;
	}

	@Override
	public boolean handleDrag(int x, int y)
	{
		return false;
	}
	
	@Override
	public boolean handleCommand(javax.microedition.lcdui.Graphics graphics)
	{

		if (!enabled)
			return false;

		if (needsPosition)
		{
			needsPosition = false;
			screenX = graphics.getCanvasWidth() - icon.getWidth();
			screenY = MIDlet.dpToPx(60);
			screenY += anchor != null ? (int) anchor.y : 0;
		}

		// The angle is reduced modulo 360 and drawn only strictly between 2 and 358: 90 draws, 1
		// or 359 do not, and a negative value such as -90 stays -90 and is skipped.
		int angle = this.angle % 360;
		if (angle < 358 && angle > 2 && graphics instanceof Painter)
		{
			graphics.setDepth(208);
			if (this.angle != 0)
				graphics.setActive(true);
			
			graphics.paintAt(this.icon, this.screenX, this.screenY, this.angle);
			
			if (this.angle != 0)
				graphics.setActive(false);

			graphics.setDepth(255);
		}
		
		return true;
	}

	public boolean hitTest(int pntX, int pntY)
	{
		if (icon != null && enabled)
		{
			// All four edges count as hits.
			if (screenX <= pntX && screenX + icon.getWidth() >= pntX)
				if (screenY <= pntY
						&& screenY + icon.getHeight() >= pntY)
					return true;
		}

		return false;
	}

	public void setAngle(int i)
	{
		this.angle = i;
	}

	public void setAnchor(Point2d anchor)
	{
		this.anchor = anchor;
	}


	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled  = enabled;
	}

	

	
}
