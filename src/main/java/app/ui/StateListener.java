package app.ui;

import app.core.Applicable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * Can run as an Applicable or a Runnable. The display field is never assigned here, so apply only
 * calls screen.close().
 */
public class StateListener implements Applicable, Runnable {
	
	private Form screen;
	private List display;

	public StateListener(Form screen) {
		this.screen = screen;
	}

	@Override
	public void apply() {
		if (screen != null) screen.close();
		if (display != null) display.resetVisualisation();
	}

	@Override
	public void run() { apply(); }
}
