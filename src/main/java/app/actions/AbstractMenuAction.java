package app.actions;

import settings.AppSettings;
import app.core.DisplayMode;
import ui.menu.AbstractMenuCommand;
import ui.menu.CommandCategory;

/**
 * Base class for menu commands that wrap a {@link DisplayMode} descriptor.
 * A command whose descriptor is flagged is only enabled while the
 * application check in {@link AppSettings} passes.
 */
public abstract class AbstractMenuAction extends AbstractMenuCommand {
    private DisplayMode descriptor;
    private boolean requiresAuth;

    protected AbstractMenuAction(DisplayMode descriptor) {
        super(descriptor.getKind(), CommandCategory.NORMAL);
        // Frozen descriptors mark the command as requiring authentication; this is fixed at
        // construction.
        this.requiresAuth = descriptor.isFrozen();
        this.descriptor = descriptor;
    }

    @Override
    public boolean isEnabled() {
        // Checked on every call, so enabling follows the current authentication state.
        return !this.requiresAuth || AppSettings.instance.isAuthenticated();
    }

    public DisplayMode getDescriptor() {
        return this.descriptor;
    }

}
