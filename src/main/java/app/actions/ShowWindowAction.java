package app.actions;

import app.account.SettingsService;
import app.account.ui.AccountSettingsScreen;
import app.core.DisplayMode;
import app.core.Plugin;
import ui.menu.CommandContext;
import services.Services;

/**
 * Command that opens the account screen for the application's account.
 */
public final class ShowWindowAction extends AbstractMenuAction {

    ShowWindowAction(DisplayMode descriptor) {
        super(descriptor);
    }

    @Override
    public Object execute(CommandContext context, Plugin plugin) {
        // Opens the screen for the account that the service hub creates when the command runs; the
        // context and plugin are not used.
        AccountSettingsScreen.open((SettingsService) Services.getInstance().createAccount());
        return null;
    }
}
