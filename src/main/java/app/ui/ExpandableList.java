package app.ui;

import javax.microedition.lcdui.List;

/**
 * List whose title setter setStatusText is a no-op and canCloseOnBack always reports false.
 */
public class ExpandableList extends List {

	public ExpandableList(String title, int height) {
		super(title, height);
	}

	@Override
	public boolean canCloseOnBack() {
		return false;
	}
	
	@Override
	public void setStatusText(String title) {
		
	}
	
	public int addItemWrapper(ListItemData item) {
		return addItem(item);
	}
	
	public boolean isWidgetVisible() {
		Widget widget = getWidget();
		// Visible only when a widget exists and its mode is 2.
		return widget != null && widget.getVisibleMode() == 2;
	}
	
	public void appendItem(Visualisation width) {
		setVisualisationMode(width);
	}
}
