package javax.microedition.lcdui;

import android.view.View;

import java.util.Vector;

public abstract class Item {

	/**
	 * Color for the item's state: blue when o() is true, grey otherwise. The base o() always
	 * returns false.
	 */
	protected int k() {
		return o() ? 0xff053868
				: 0xffa8a8a8;
	}
	public abstract void g(Command mi);
	public abstract Vector<Command> i();
	public abstract ItemSelectListener j();
	
	/**
	 * Defaults to -1.
	 */
	public int r = -1;
	
	public abstract View getView();
	public abstract void setListener(ItemSelectListener selectListener);
	public abstract void p();
	public abstract void y(ItemStateListener listener);
	public abstract void s(Form active);
	
	public void u(boolean state) {
	}
	
	public boolean o() {
		return false;
	}
	
	public abstract void z(int index);
}
