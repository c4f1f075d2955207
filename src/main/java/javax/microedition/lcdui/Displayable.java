package javax.microedition.lcdui;

import app.core.ViewOptions;
import app.ui.Visualisation;
import app.ui.Widget;
import shared.onyx.lang.StringTable;

/**
 * App window or widget base interface.
 */
public interface Displayable {

	/**
	 * Checks if the displayable is shown.
	 * 
	 * @return <code>true</code> if the displayable is shown, <code>false</code>
	 *         otherwise.
	 */
	boolean isShown();

	/**
	 * Closes this displayable.
	 *
	 */
	void close();

	/**
	 * Dismisses this displayable.
	 *
	 */
	void dismiss2();

	/**
	 * Invokes a on resume event.
	 */
	void onResume();

	/**
	 * Sets the {@link Ticker} to display.
	 * 
	 * @param ticker The ticker message.
	 */
	void setTicker(Ticker ticker);

	/**
	 * Refreshes the view.
	 *
	 */
	void refreshView();
	
	/**
	 * Identifier of the widget; see getWidget for the widget itself.
	 */
	String getWidgetId();

	Widget getWidget();

	/**
	 * Default label built from the back string.
	 */
	Command BACK_COMMAND = new Command(StringTable.back, 2, 1);

	/**
	 * Shows this displayable relative to another displayable.
	 * 
	 * @param callback The other displayable.
	 * @param position The position of the displayable.
	 * @param options Set of options for the displayable appearance.
	 */
	void showOver(Displayable callback, int position, ViewOptions options);
	
	/**
	 * Returns the visualisation mode used to present this displayable.
	 */
	Visualisation getVisualisationMode();
	
	/**
	 * These return Object, so callers cast to the view type they need.
	 */
	Object getView();
	
	Object getContentView();

}
