package app.menu;

/**
 * The event after which a form or list is shown (passed to showEffect, attachWidgetPanel and the
 * showEffect overrides). A plain event carries nothing; {@link TaggedItem} adds the displayable and index
 * that an overlay is placed against.
 */
public class PointerEvent {
}
