package app.ui3;

/**
 * An image button with an on/off (expanded) state shown by its active image. A toggling item
 * switches the state on each tap; a long press is handed to onLongPress.
 */
public abstract class ToggleImageItem extends ImageItem {

    private final boolean toggles;
    private boolean expanded;

    public ToggleImageItem(int id, String icon, String label, boolean toggles, Object backingObject, boolean focusable) {
        super(id, icon, label, backingObject, focusable);
        this.toggles = toggles;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Called for a tap on the item; a toggling item switches its state.
     */
    public void onTap() {
        if (toggles) {
            expanded = !expanded;
        }
    }

    /**
     * Called when the item is held down instead of tapped.
     */
    public abstract void onLongPress();

    @Override
    protected boolean isActive() {
        return isExpanded() || super.isActive();
    }
}
