package app.actions;

import app.core.DisplayMode;
import app.core.Plugin;
import app.sound.SoundManager;
import app.sound.SoundSettingsForm;
import ui.menu.CommandContext;

/**
 * Command that shows the sound settings form for the current sounds.
 */
public final class ShowSoundSettingsAction extends AbstractMenuAction {

    ShowSoundSettingsAction(DisplayMode descriptor) {
        super(descriptor);
    }

    @Override
    public Object execute(CommandContext context, Plugin plugin) {
        (new SoundSettingsForm(SoundManager.instance.getSounds())).showEffect(null);
        return null;
    }
}
