/*
 * Holds the host a command acts on and an untyped payload, both set only by the constructor and
 * never checked for null.
 */
package ui.menu;

import fendelor.apps.common.AppHost;

public class CommandContext {

	private AppHost target;
	private Object payload;

	public CommandContext(AppHost target, Object payload) {
		this.target = target;
		this.payload = payload;
	}

	public AppHost getTarget() {
		return target;
	}
	
	public Object getPayload() {
		return payload;
	}
}
