package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A group of input targets and button bars drawn and handled together over a screen, e.g. the
 * hot-button bars over the map. handleTap takes the screen size and passes it on to every
 * component, as relayout does with the size last given; the components are painted in the order
 * added, bars last, and take pointer input in reverse order, bars first, so the one on top gets it
 * first.
 */
public class MenuGroup implements InputTarget {

    private final Vector<InputTarget> components = new Vector<InputTarget>();
    private final Vector<MenuBar> bars = new Vector<MenuBar>();
    private int width;
    private int height;
    private boolean enabled = true;

    /**
     * Adds the component and, once the size is known, lays it out at once.
     */
    public void addComponent(InputTarget component) {
        components.addElement(component);
        if (width > 0 || height > 0) {
            component.handleTap(width, height);
        }
    }

    /**
     * Adds the bar and, once the size is known, lays it out at once.
     */
    public void addComponent(MenuBar bar) {
        bars.addElement(bar);
        if (width > 0 || height > 0) {
            bar.setSize(width, height);
        }
    }

    public void removeComponent(InputTarget component) {
        components.removeElement(component);
    }

    /**
     * Lays every component out again for the size last given.
     */
    public void relayout() {
        for (int i = 0; i < components.size(); i++) {
            components.elementAt(i).handleTap(width, height);
        }
        for (int i = 0; i < bars.size(); i++) {
            bars.elementAt(i).setSize(width, height);
        }
    }

    /**
     * Takes the new screen size and lays the components out for it.
     */
    @Override
    public void handleTap(int w, int h) {
        width = w;
        height = h;
        relayout();
    }

    @Override
    public boolean handlePointer(int x, int y) {
        if (!isEnabled()) {
            return false;
        }
        for (int i = bars.size() - 1; i >= 0; i--) {
            final MenuBar bar = bars.elementAt(i);
            if (bar.isEnabled() && bar.press(x, y)) {
                return true;
            }
        }
        for (int i = components.size() - 1; i >= 0; i--) {
            final InputTarget c = components.elementAt(i);
            if (c.isEnabled() && c.handlePointer(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleDrag(int x, int y) {
        if (!isEnabled()) {
            return false;
        }
        for (int i = bars.size() - 1; i >= 0; i--) {
            if (bars.elementAt(i).release(x, y)) {
                return true;
            }
        }
        for (int i = components.size() - 1; i >= 0; i--) {
            final InputTarget c = components.elementAt(i);
            if (c.isEnabled() && c.handleDrag(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paints the enabled components; false while the group is disabled.
     */
    @Override
    public boolean handleCommand(Graphics g) {
        if (!isEnabled()) {
            return false;
        }
        for (int i = 0; i < components.size(); i++) {
            final InputTarget c = components.elementAt(i);
            if (c.isEnabled()) {
                c.handleCommand(g);
            }
        }
        for (int i = 0; i < bars.size(); i++) {
            bars.elementAt(i).paint(g);
        }
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
