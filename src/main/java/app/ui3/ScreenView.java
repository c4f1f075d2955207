/*
 * Defines a rectangular, paintable element of a screen: callers place it with setOffset, moveTo
 * and setBounds, hit-test points with isInside and contains, and paint it through a Graphics and
 * Painter at an x, y origin.
 */
package app.ui3;

import javax.microedition.lcdui.Graphics;

import app.ui.Painter;

public interface ScreenView {

    public abstract Object getBackingObject();

    public abstract void setOffset(int x, int y);

    public abstract boolean isInside(int x, int y);

    public abstract boolean contains(int x, int y);

    public abstract void moveTo(int x, int y);

    public abstract void paint(boolean fixed, Graphics g, Painter p, int x,
            int y);

    public abstract boolean isVisible();

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract boolean isFocusable();

    public abstract void setBounds(int posx, int posy, int width, int height);

    public abstract boolean isEnabled();

}
