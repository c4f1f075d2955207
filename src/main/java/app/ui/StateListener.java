package app.ui;

import app.core.Applicable;
import javax.microedition.lcdui.a0_2;
import javax.microedition.lcdui.p0_2;

/**
 * Can run as an Applicable or a Runnable. The display field is never assigned here, so apply only
 * calls screen.close().
 */
public class StateListener implements Applicable, Runnable {
	
	private a0_2 screen;
	private p0_2 display;

	public StateListener(a0_2 screen) {
		this.screen = screen;
	}

	@Override
	public void apply() {
		if (screen != null) screen.close();
		if (display != null) display.W1();
	}

	@Override
	public void run() { apply(); }
}
