/*
 * Command item that, when pressed, shows a yes/no question dialog with the stored title. The
 * subclass's onConfirmed runs only when yes is chosen; choosing no does nothing.
 */
package app.ui;

import app.bootstrap.AppBootstrap;
import app.core.BackgroundStyle;
import app.ui2.AlertPresenter;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import shared.onyx.lang.StringTable;

public abstract class ConfirmItem extends CommandItem {

	private String title;

	public ConfirmItem(String caption, String title) {
		super(caption);
		this.title = title;
	}

	@Override
	protected void onPressed() {
		// Both commands are created fresh on each press, and the listener tells them apart by
		// identity against these locals.
		final Command cancel=new Command(StringTable.no,3,2);
		final Command ok=new Command(StringTable.yes,4,1);
		
		// The dialog goes through AlertPresenter.startPurchase, with an image loaded from the app
		// resources.
		AlertPresenter
				.getInstance()
				.startPurchase(StringTable.question, title,
						AppBootstrap.getHandler().loadImage(AppBootstrap.getHandler().getResources().boxSmall,BackgroundStyle.PRESET_WHITE_GRADIENT,"ape.svg"),
						new Command[] {ok,cancel},new CommandListener() {
					@Override
					public void commandAction(Command message, Displayable eventSource) {
						// Any command other than ok, cancel included, is ignored.
						if (message == ok) {
							onConfirmed();
						}
					}
				}
				);
	}

	protected abstract void onConfirmed();
}
