package app.ui;

/**
 * Lets an item's selection and focus be set by index.
 */
public interface IndexSelectable {
    void setSelectedIndex(int i);
    void setFocusIndex(int j);
}
