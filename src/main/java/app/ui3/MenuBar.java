package app.ui3;

import java.util.Vector;

import app.geom.Point2d;

import javax.microedition.lcdui.Graphics;

/**
 * A row of image buttons along the top of the screen, starting from the left or the right edge
 * (ALIGN_LEFT, ALIGN_RIGHT) and kept off the edge by the insets. A tap on a button calls
 * onItemSelected with it; holding a ToggleImageItem down calls its onLongPress instead. The
 * MenuGroup it is added to passes it the screen size, the pointer and the paint calls.
 */
public abstract class MenuBar {

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;

    /**
     * How long a press must last to count as a long press, in milliseconds.
     */
    private static final long LONG_PRESS_MS = 800;

    private final Vector<ScreenView> items = new Vector<ScreenView>();
    private final int align;
    private Point2d insets = new Point2d();
    private int width;
    private boolean enabled;
    private ScreenView pressedItem;
    private long pressTime;

    /**
     * @param group the group the bar is added to, or null when the caller adds it
     */
    public MenuBar(MenuGroup group, int align) {
        this.align = align;
        if (group != null) {
            group.addComponent(this);
        }
    }

    /**
     * Called for a tap on an item of the bar.
     */
    public abstract int onItemSelected(ScreenView item);

    public void clearItems() {
        items.removeAllElements();
        pressedItem = null;
    }

    public void addItem(ScreenView item) {
        items.addElement(item);
        layout();
    }

    /**
     * Sets the distance of the bar from its screen edge (x) and from the top (y).
     */
    public void setInsets(Point2d insets) {
        this.insets = insets != null ? insets : new Point2d();
        layout();
    }

    private void layout() {
        int x = align == ALIGN_RIGHT ? width - (int) insets.x : (int) insets.x;
        final int y = (int) insets.y;
        for (int i = 0; i < items.size(); i++) {
            final ScreenView item = items.elementAt(i);
            if (align == ALIGN_RIGHT) {
                x -= item.getWidth();
                item.moveTo(x, y);
            } else {
                item.moveTo(x, y);
                x += item.getWidth();
            }
        }
    }

    private ScreenView itemAt(int x, int y) {
        for (int i = 0; i < items.size(); i++) {
            final ScreenView item = items.elementAt(i);
            if (item.isEnabled() && item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Takes the screen width; a right-aligned bar lines up from it.
     */
    public void setSize(int w, int h) {
        width = w;
        layout();
    }

    /**
     * A press on an item marks it pressed until the release.
     */
    public boolean press(int x, int y) {
        if (!enabled) {
            return false;
        }
        final ScreenView item = itemAt(x, y);
        if (item == null) {
            return false;
        }
        pressedItem = item;
        pressTime = System.currentTimeMillis();
        if (item instanceof ImageItem) {
            ((ImageItem) item).setPressed(true);
        }
        return true;
    }

    /**
     * A release on the pressed item selects it, or runs its long press when held long enough.
     */
    public boolean release(int x, int y) {
        final ScreenView item = pressedItem;
        pressedItem = null;
        if (item == null) {
            return false;
        }
        if (item instanceof ImageItem) {
            ((ImageItem) item).setPressed(false);
        }
        if (!enabled || !item.contains(x, y)) {
            return false;
        }
        if (item instanceof ToggleImageItem) {
            final ToggleImageItem toggle = (ToggleImageItem) item;
            if (System.currentTimeMillis() - pressTime >= LONG_PRESS_MS) {
                toggle.onLongPress();
                return true;
            }
            toggle.onTap();
        }
        onItemSelected(item);
        return true;
    }

    /**
     * Paints the visible items.
     */
    public boolean paint(Graphics g) {
        if (!enabled) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            final ScreenView item = items.elementAt(i);
            if (item.isVisible()) {
                item.paint(false, g, null, 0, 0);
            }
        }
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
