package app.ui3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;

import render.CanvasOps;

public abstract class Button2 implements InputTarget {
    /**
     * Schriftart für die Beschriftung auf dem Button
     */
    public static final Font font = AppController.fontSmallFaceB;
    /**
     * Position, Breite und Höhe des Buttons
     */
    private int left, top, width, height;

    /**
     * Button ist gedrückt
     */
    private boolean pressed;

    /**
     * Beschriftung auf dem Button
     */
    private String label;
    /**
     * enable == TRUE:  Button ist aktiv und bedienbar
     * enable == FALSE: Button ist nicht bedienbar und deaktiviert
     */
    private boolean enabled = true;

    public Button2(String text, int startX, int startY, int bWidth, int bHeight) {
        left = startX;
        top = startY;
        width = bWidth;
        height = bHeight;
        label = text;
    }

    /**
     * Berechnet x,y Koordinaten und den Text wird mittig auf dem Button angezeigt
     */
    public static void drawLabelButton(Graphics graphics,
                                       int x, int y, int width, int height, String text) {
        drawFrame(graphics, x, y, width, height);

        // Textfarbe Weiß setzen
        graphics.setColor(0xffffff);
        // Schriftart auswählen
        Font f = font;
        graphics.setFont(f);

        // This centres the text vertically. For example, with a height of 30 and a font height of
        // 12, the text starts 9 pixels down; anchor 17 centres it across the midpoint
        // horizontally.
        int py = (height - f.getHeight()) / 2;
        graphics.drawString(text, x + width / 2, y + py, 17);
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        // The corner radius is one eighth of the height, and the frame is drawn that much taller.
        // For example, height 40 gives 5, so 45 pixels are filled.
        int b = height / 8;
        g.setColor(0x53868);
        g.fillRoundRect(x, y, width, height + b, b, b);
    }

    @Override
    public void handleTap(int x, int y) {

    }

    @Override
    public boolean handlePointer(int x, int y) {
        if (!enabled)
            return false;
        if (contains(x, y)) {
            // Called on press and again on release inside the button, before pressed is set or
            // onClick runs.
            CanvasOps.exitMidlet();
            pressed = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean handleCommand(Graphics graphics) {
        if (!enabled)
            return false;
        if (pressed) {
            // A pressed button is drawn 3 pixels right and down to look pushed in.
            drawLabelButton(graphics, left + 3, top + 3, width, height, label);
        } else {
            drawLabelButton(graphics, left, top, width, height, label);
        }
        return true;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Teste ob die übergebenen Koordinaten sich innerhalb des Buttons befinden
     *
     * @return TRUE, wenn die Koordinaten sich innerhalb des Buttons befinden.
     */
    protected boolean contains(int x, int y) {
        // Both bounds are inclusive, so a button counts width + 1 by height + 1 pixels as inside.
        if ((left <= x) && (x <= left + width))
            if (top <= y && y <= top + height)
                return true;
        return false;
    }

    /**
     * Diese Methode wird nach dem Freigeben des Buttons aufgerufen.
     */
    protected abstract void onClick();

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Behandelt das Loslassen: löst onClick aus, wenn der Button gedrückt war
     * und die Koordinaten innerhalb des Buttons liegen.
     *
     * @return TRUE, wenn onClick ausgelöst wurde.
     */
    @Override
    public boolean handleDrag(int x, int y) {
        if (!enabled)
            return false;
        boolean ret = false;
        // The click fires only when the press started on this button and the release is also
        // inside it; the pressed state is always cleared afterwards.
        if (contains(x, y) && pressed) {
            CanvasOps.exitMidlet();
            onClick();
            ret = true;
        }
        pressed = false;
        return ret;
    }

    public void setSize(int bWidth, int bHeight, int border) {
        // The border is added once to each size, not once per side.
        width = bWidth + border;
        height = bHeight + border;
    }

    @Override
    public void setEnabled(boolean enable) {
        enabled = enable;
    }
}
