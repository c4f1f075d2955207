package ui.menu;

/**
 * Holds a target and an optional payload, both fixed at construction.
 */
public class CommandContext {

	private CommandTarget target;
	private Object payload;

	public CommandContext(CommandTarget target, Object payload) {
		this.target = target;
		this.payload = payload;
	}

	public CommandTarget getTarget() {
		return target;
	}
	
	public Object getPayload() {
		return payload;
	}
}
