package app.ui;

/**
 * Lets an item's selection and focus be set by index.
 */
public interface IndexSelectable {
    void setColor(int i);
    void e(int j);
}
