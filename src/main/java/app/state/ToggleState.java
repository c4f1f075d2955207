/*
 * Declares queries for readiness, busy, enabled and visible, plus two setters that return a
 * boolean.
 */
package app.state;

public interface ToggleState
{

    boolean isReady();

    boolean isBusy();

    boolean isEnabled();

    boolean setActive(boolean active);

    boolean isVisible();

    boolean setVisible(boolean visible);

}
