/*
 * Mutable option set for a view: a transform mode fixed at construction, plus height, minimum and
 * maximum, spacing on both axes and animation. Each setter returns this, so calls chain, as in new
 * ViewOptions(mode).setHeight(h).setAnimated(true). The class does not check that minimum stays at
 * or below maximum.
 */
package app.core;

import javax.microedition.midlet.MIDlet;

public class ViewOptions
{
	public static enum TransformMode
	{
		ShiftFromTop, /* 0 */ ScaleFromTopLeft, /* 1 */ ShiftFromBottom
		/* 2 */
	}

	private TransformMode mode;
	/**
	 * No setter exists, so this stays null unless assigned elsewhere in the class.
	 */
	private Integer selectedId;
	/**
	 * Height starts at 0 and animation at false until their setters are called.
	 */
	private int height;
	private int minimum;
	private int maximum;
	private int spacingX;
	private int spacingY;
	private boolean animated;

	public ViewOptions(TransformMode mode)
	{
		this.mode = mode;
		// Minimum and maximum both start at MIDlet.dpToPx(3); spacing defaults to MIDlet.dpToPx(20).
		minimum = maximum = MIDlet.dpToPx(3);
		spacingX = MIDlet.dpToPx(20);
		spacingY = MIDlet.dpToPx(20);
	}
	public TransformMode getMode()
	{
		return mode;
	}
	public Integer getSelectedId()
	{
		return selectedId;
	}
	public int getHeight()
	{
		return height;
	}
	public int getMinimum()
	{
		return minimum;
	}
	public int getSpacingX()
	{
		return spacingX;
	}
	public int getSpacingY()
	{
		return spacingY;
	}
	public int getMaximum()
	{
		return maximum;
	}
	public boolean isAnimated()
	{
		return animated;
	}

	public ViewOptions setHeight(int height)
	{
		this.height = height;
		return this;
	}
	public ViewOptions setMinimum(int minimum)
	{
		this.minimum = minimum;
		return this;
	}
	public ViewOptions setSpacingX(int spacingX)
	{
		this.spacingX = spacingX;
		return this;
	}
	public ViewOptions setSpacingY(int spacingY)
	{
		this.spacingY = spacingY;
		return this;
	}
	public ViewOptions setMaximum(int maximum)
	{
		this.maximum = maximum;
		return this;
	}
	public ViewOptions setAnimated(boolean animated)
	{
		this.animated = animated;
		return this;
	}
}
