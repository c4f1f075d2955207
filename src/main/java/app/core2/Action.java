/*
 * Callback with no arguments and no result, run through perform.
 */
package app.core2;

public interface Action {
    public void perform();
}
