package app.ui;

/**
 * Base of the screen-state helpers such as app.ui2.OrientationController; subclasses add their own
 * state and behaviour, the base declares no members.
 */
public abstract class ScreenBase {
}
