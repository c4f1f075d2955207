package app.ui;

/**
 * Lets an item's background colour and text colour be set.
 */
public interface Colorable {
    void setColor(int i);
    void e(int j);
}
