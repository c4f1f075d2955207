package app.actions;

import app.core.DisplayMode;
import app.core.Plugin;
import app.core.TripleCallback;
import settings.PropertyForm;
import ui.menu.CommandContext;

/**
 * Command that shows a property form for its descriptor, passing the
 * context payload when it is a {@link TripleCallback}.
 */
public final class ShowPropertyFormAction extends AbstractMenuAction {

    ShowPropertyFormAction(DisplayMode descriptor) {
        super(descriptor);
    }

    @Override
    public Object execute(CommandContext context, Plugin plugin) {
        // Any other payload type is replaced by null rather than rejected.
        PropertyForm.show(context.getPayload() instanceof TripleCallback ? (TripleCallback)context.getPayload() : null,
                          this.getCategory().getName(),
                          this.getDescriptor());
        return null;
    }
}
