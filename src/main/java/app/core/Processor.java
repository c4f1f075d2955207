package app.core;

import ui.menu.CommandCategory;

/**
 * Holds the plugins (commands) offered on the map screen, one per menu id, and shows them.
 */
public interface Processor {
    /**
     * Adds the plugin, replacing one with the same menu id, and shows it again.
     *
     * @return the plugin attached, or null when its menu item is disabled
     */
    public Plugin attach(Plugin plugin) throws Exception;

    /**
     * The plugins attached so far.
     */
    public Plugin[] getChildren();

    /**
     * Shows the plugin in the given command category.
     */
    public void render(Plugin plugin, CommandCategory category);

    /**
     * Lays the attached plugins out again.
     */
    public void reset() throws Exception;
}
