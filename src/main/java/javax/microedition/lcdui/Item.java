package javax.microedition.lcdui;

import android.view.View;

import java.util.Vector;

public abstract class Item {

	/**
	 * Color for the item's state: blue when isSelected() is true, grey otherwise. The base isSelected() always
	 * returns false.
	 */
	protected int getStateColor() {
		return isSelected() ? 0xff053868
				: 0xffa8a8a8;
	}
	public abstract void addCommand(Command mi);
	public abstract Vector<Command> getCommands();
	public abstract ItemSelectListener getListener();
	
	/**
	 * Defaults to -1.
	 */
	public int r = -1;
	
	public abstract View getView();
	public abstract void setListener(ItemSelectListener selectListener);
	public abstract void notifyStateChanged();
	public abstract void setItemStateListener(ItemStateListener listener);
	public abstract void setOwner(Form active);
	
	public void setHighlight(boolean state) {
	}
	
	public boolean isSelected() {
		return false;
	}
	
	public abstract void setLayout(int index);
}
