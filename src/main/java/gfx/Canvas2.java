package gfx;

/**
 * A surface that map overlays and drawers paint on. It has no members of its own: the one
 * implementation is the Graphics class javax.microedition.lcdui.Graphics, and painters cast the
 * Canvas2 they are given to Graphics to draw.
 */
public interface Canvas2 {
}
