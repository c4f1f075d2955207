/*
 * Declares showing a Displayable for a duration with ViewOptions, and dismissing it.
 */
package app.ui;

import app.core.ViewOptions;
import javax.microedition.lcdui.Displayable;

public interface ModalHost {

	void dismiss2();

	void showOver(Displayable form, int duration, ViewOptions options);

}
