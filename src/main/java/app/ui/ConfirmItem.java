package app.ui;

import app.bootstrap.AppBootstrap;
import app.core.BackgroundStyle;
import app.ui2.AlertPresenter;
import javax.microedition.lcdui.n_2;
import javax.microedition.lcdui.o_2;
import javax.microedition.lcdui.u_2;
import shared.onyx.lang.StringTable;

/**
 * Asks yes/no before acting; only onConfirmed on "yes".
 */
public abstract class ConfirmItem extends CommandItem {

	private String title;

	public ConfirmItem(String caption, String title) {
		super(caption);
		this.title = title;
	}

	@Override
	protected void onPressed() {
		final n_2 cancel=new n_2(StringTable.no,3,2);
		final n_2 ok=new n_2(StringTable.yes,4,1);
		
		AlertPresenter
				.getInstance()
				.startPurchase(StringTable.question, title,
						AppBootstrap.getHandler().loadSvgIcon(AppBootstrap.getHandler().getAppearance().iconSize,BackgroundStyle.PRESET_WHITE_GRADIENT,"ape.svg"),
						new n_2[] {ok,cancel},new o_2() {
					@Override
					public void i0(n_2 message, u_2 eventSource) {
						// Cancel and dismissal do nothing.
						if (message == ok) {
							onConfirmed();
						}
					}
				}
				);
	}

	protected abstract void onConfirmed();
}
