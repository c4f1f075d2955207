/*
 * Callback told when visibility or enabled state changes.
 */
package app.ui;

public interface ToggleListener { 
	void onVisibleChanged(boolean visible);
	void onEnabledChanged(boolean enabled);
}
