package gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.a0_2;

import app.ui3.AppActions;

import shared.onyx.lang.StringTable;

/**
 * The "help, connect with PC" screen: tells the user to start the desktop program and to connect
 * PC and phone through one network. Confirming it calls onAccept, where the caller goes on with the
 * data exchange.
 */
public abstract class WidgetScreen extends a0_2 implements CommandListener {

	private static WidgetScreen current;

	private final Command cancelCommand;

	/**
	 * @param tethering true names "Tethering" as the way to connect, false the personal hotspot
	 * @param cancelable true offers a cancel command besides the confirmation
	 */
	public WidgetScreen(boolean tethering, boolean cancelable) {
		super(StringTable.helpConnectPc);
		G(tethering ? StringTable.desktopSyncTethering : StringTable.desktopSyncWlanHotspot);
		A(AppActions.cmdClose);
		cancelCommand = cancelable ? AppActions.cmdNext : null;
		if (cancelCommand != null) {
			A(cancelCommand);
		}
		z0(this);
		setCancelable(cancelable);
		current = this;
	}

	/**
	 * Called when the user confirms the screen.
	 */
	public abstract void onAccept();

	@Override
	public void commandAction(Command command, Displayable displayable) {
		close();
		if (current == this) {
			current = null;
		}
		if (command == AppActions.cmdClose) {
			onAccept();
		}
	}

	/**
	 * Closes a screen still open and forgets it, for a fresh start of the app.
	 */
	public static synchronized void reset() {
		final WidgetScreen screen = current;
		current = null;
		if (screen != null && screen.isShowing()) {
			screen.close();
		}
	}
}
