package gfx;

/**
 * A surface that map overlays and drawers paint on. It has no members of its own: the one
 * implementation is the Graphics class javax.microedition.lcdui.c0_2, and painters cast the
 * Canvas2 they are given to c0_2 to draw.
 */
public interface Canvas2 {
}
