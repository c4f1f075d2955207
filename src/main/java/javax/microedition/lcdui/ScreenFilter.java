package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * Kind of an alert; {@link #test} delegates to the MIDlet's beep.
 */
public class ScreenFilter {

	// The J2ME AlertType kinds in declaration order: INFO, WARNING, ERROR, ALARM, CONFIRMATION.
	public static final ScreenFilter FILTER_A = new ScreenFilter();
	public static final ScreenFilter FILTER_B = new ScreenFilter();
	public static final ScreenFilter FILTER_C = new ScreenFilter();
	public static final ScreenFilter FILTER_D = new ScreenFilter();
	public static final ScreenFilter FILTER_E = new ScreenFilter();

	protected ScreenFilter() {
	}


	public boolean test(final Object item) {
		return MIDlet.playBeep();
	}
}
