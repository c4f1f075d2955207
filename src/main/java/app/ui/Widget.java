/*
 * Declares sizing, activation, modal display, mode, visibility and removal for a widget, plus
 * reading its id.
 */
package app.ui;

public interface Widget {
    void setSize(int width, int height);

    void activate();

    void showModal();

    void setMode(Mode mode);

    void setVisible(boolean newState);

    void removeFromDisplay();

    int getVisibleMode();

    String getWidgetId();
}
