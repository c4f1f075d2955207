package app.ui3;

import app.core.BackgroundStyle;
import app.core2.IconLoader;
import app.ui.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A button drawn as an icon over a white gradient, or over a grey one while active, that carries
 * the object it stands for (e.g. the command a hot button runs). Its size is the icon's size, but
 * at least the minimum size set.
 */
public class ImageItem implements ScreenView {

    private final int id;
    private final String label;
    private final Object backingObject;
    private final boolean focusable;
    private final Image image;
    private final Image activeImage;
    private int x;
    private int y;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int minWidth;
    private int minHeight;
    private boolean enabled = true;
    private boolean pressed;

    public ImageItem(int id, String icon, String label, Object backingObject, boolean focusable) {
        this.id = id;
        this.label = label;
        this.backingObject = backingObject;
        this.focusable = focusable;
        if (icon != null) {
            image = IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, icon);
            activeImage = IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_GREY_GRADIENT, icon);
        } else {
            image = null;
            activeImage = null;
        }
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Whether the item is drawn with the active image: while it is pressed.
     */
    protected boolean isActive() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setMinSize(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    @Override
    public Object getBackingObject() {
        return backingObject;
    }

    /**
     * Moves the item by the given amount.
     */
    @Override
    public void setOffset(int dx, int dy) {
        moveTo(x + dx, y + dy);
    }

    /**
     * True when the point lies on the item as last laid out by setBounds.
     */
    @Override
    public boolean isInside(int px, int py) {
        return contains(px, py);
    }

    @Override
    public boolean contains(int px, int py) {
        return px >= left && px < right && py >= top && py < bottom;
    }

    @Override
    public void moveTo(int newX, int newY) {
        x = newX;
        y = newY;
        setBounds(newX, newY, newX + getWidth(), newY + getHeight());
    }

    /**
     * Draws the icon centred in the item's area, moved by the given origin; a fixed paint draws
     * the plain image whatever the state.
     */
    @Override
    public void paint(boolean fixed, Graphics g, Painter p, int originX, int originY) {
        final Image img = !fixed && isActive() && activeImage != null ? activeImage : image;
        if (img != null) {
            // Anchor 3 is HCENTER|VCENTER.
            g.drawImage(img, originX + x + getWidth() / 2, originY + y + getHeight() / 2, 3);
        }
    }

    @Override
    public boolean isVisible() {
        return image != null;
    }

    @Override
    public int getHeight() {
        final int h = image != null ? image.getHeight() : 0;
        return h < minHeight ? minHeight : h;
    }

    @Override
    public int getWidth() {
        final int w = image != null ? image.getWidth() : 0;
        return w < minWidth ? minWidth : w;
    }

    @Override
    public boolean isFocusable() {
        return focusable;
    }

    /**
     * Sets the area the item takes input in, from its left top to its right bottom corner.
     */
    @Override
    public void setBounds(int x1, int y1, int x2, int y2) {
        left = x1;
        top = y1;
        right = x2;
        bottom = y2;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return label;
    }
}
