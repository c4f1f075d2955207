package app.ui3;

import javax.microedition.lcdui.Graphics;

/**
 * Input-handling contract for UI elements that can be enabled or disabled.
 */
public interface InputTarget {
    /**
     * Implementations report enabled state through isEnabled; setEnabled changes it for later
     * input.
     */
    void handleTap(int x, int y);
    boolean handlePointer(int x, int y);
    boolean handleCommand(Graphics g);
    boolean isEnabled();
    boolean handleDrag(int x, int y);
    void setEnabled(boolean enabled);
}
