/*
 * Draws a small tool icon beside a map point for the current tap action: a pen for NEW, a
 * close-track icon for DELETE, and nothing otherwise. setMode chooses what the next paint draws.
 */
package app.maps2;

import app.core2.IconLoader;
import app.track2.TrackController.TapAction;
import render.CanvasOps;
import app.map4.MapSymbols;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ToolIconOverlay {
    private TapAction mode = TapAction.NONE;

    public void paintOverlay(Graphics g, int x, int y) {
        Image icon = null;
        switch (mode) {
            case NEW:
                icon = IconLoader.loadIconPlain("pen.svg");
                break;
            case DELETE:
                icon = IconLoader.loadIconPlain("close_track.svg");
                break;
        }
        if (icon != null) {
            // Resets the canvas state before drawing. Anchor 0 places the image by its top-left
            // corner.
            CanvasOps.resetCanvas(g);
            // Shifts the icon right by penSize and upward by icon.getHeight() plus penSize.
            g.drawImage(icon, x + MapSymbols.penSize, y - (icon.getHeight() + MapSymbols.penSize), 0);
        }
    }

    public void setMode(TapAction newMode) {
        mode = newMode;
    }
}
