/*
 * Puts an optional confirmation prompt in front of another Step. With no prompt text the wrapped
 * step runs at once; otherwise it runs only after confirmation.
 */
package app.flow;

import app.core.TextUtils2;
import app.maps2.MapActionHandler;
import app.ui3.AppActions;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

public class ChainedStep extends Step {
	private Step next;
	private String resourceName;
	
	public ChainedStep(Step next, String resourceName) {
		this.next = next;
		this.resourceName = resourceName;
	}
	@Override
	public void execute(final MapActionHandler handler, final Runnable onDone) {
		// no question: run the next step directly
		if ( TextUtils2.isNullOrEmpty(this.resourceName) ) {
			this.next.execute(handler, onDone);
			return;
		}
		// ask before running the next step
		AppActions.showPrompt(
			StringTable.question, 
			this.resourceName, 
			new CommandListener() {
				@Override public void commandAction(Command command, Displayable displayable) {
					// Any command other than cmdConfirm skips the wrapped step but still calls
					// onDone, so a surrounding StepChain carries on with its following step.
					if ( command == AppActions.cmdConfirm ) {
						ChainedStep.this.next.execute( handler, onDone );
					} else if ( onDone != null ) {
						onDone.run();
					}
				}
				}
		);
	}
}
