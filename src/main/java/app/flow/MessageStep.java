/*
 * Shows the message in an information dialog and continues once a command is chosen. A null or
 * empty message continues at once without any dialog.
 */
package app.flow;

import app.core.TextUtils2;
import app.maps2.MapActionHandler;
import app.ui3.AppActions;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

public class MessageStep extends Step {
	private String message;
	
	public MessageStep( String message ) {
		this.message = message;
	}
	
	@Override
	public void execute(MapActionHandler handler, final Runnable onDone) {
		// nicht darstellen
		if ( TextUtils2.isNullOrEmpty(this.message) ) {
			if ( onDone != null ) onDone.run();
			return;
		}
		
		AppActions.showChoice(
				StringTable.information, 
				this.message, 
				new CommandListener() {
					@Override public void commandAction(Command command, Displayable displayable) {
						// The chosen command is not checked, so every command leads to onDone.
						if ( onDone != null ) onDone.run();
					}
				});
	}
}
