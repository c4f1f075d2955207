package app.ui;

import app.core.ViewOptions;
import javax.microedition.lcdui.u_2;

/**
 * Shows a form over the current view and dismisses it.
 */
public interface ModalHost {

	void dismiss2();

	void showOver(u_2 form, int duration, ViewOptions options);

}
