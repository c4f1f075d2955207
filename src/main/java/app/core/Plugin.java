/*
 * Declares what a plugin supplies: name, description, configuration and menu categories, enabled
 * flag, options state and an execute entry point.
 */
package app.core;

import ui.menu.CommandCategory;
import ui.menu.CommandContext;

/**
 * Interface describing the shared methods of a plugin.
 */
public interface Plugin {
    public String getName();

    public String getDescription();

    public CommandCategory getConfig();

    public Object execute(CommandContext context, Plugin pImpl) throws Exception;

    public MenuItem2 getCategory();

    boolean isEnabled();

    Tristate getOptions();
}
