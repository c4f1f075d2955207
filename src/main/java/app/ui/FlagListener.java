/*
 * Callback that receives a boolean flag's new value when it changes.
 */
package app.ui;

public interface FlagListener { void onFlagChanged(boolean value); }
