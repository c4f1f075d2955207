/*
 * Menu command that, when run, initializes the product catalog singleton with the license manager
 * singleton, ignoring its context and plugin and returning null.
 */
package app.actions;

import app.core.DisplayMode;
import app.core.Plugin;
import app.license.LicenseManager;
import app.license2.ProductCatalog;
import ui.menu.CommandContext;

/**
 * Command that initializes the product catalog with the license manager.
 */
public final class ShowDialogAction extends AbstractMenuAction {

    /**
     * Package-private, so instances are created only within app.actions, such as by the
     * MenuActions registry.
     */
    ShowDialogAction(DisplayMode descriptor) {
        super(descriptor);
    }

    @Override
    public Object execute(CommandContext context, Plugin plugin) {
        ProductCatalog.getInstance().init(LicenseManager.getInstance(),
                                          null,
                                          false);
        return null;
    }
}
