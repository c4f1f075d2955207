package javax.microedition.lcdui;

import android.view.View;

import java.util.Vector;

public abstract class i0_2 {

	/**
	 * Color for the item's state: blue when o() is true, grey otherwise. The base o() always
	 * returns false.
	 */
	protected int k() {
		return o() ? 0xff053868
				: 0xffa8a8a8;
	}
	public abstract void g(n_2 mi);
	public abstract Vector<n_2> i();
	public abstract k0_2 j();
	
	/**
	 * Defaults to -1.
	 */
	public int r = -1;
	
	public abstract View m();
	public abstract void x(k0_2 selectListener);
	public abstract void p();
	public abstract void y(l0_2 listener);
	public abstract void s(a0_2 active);
	
	public void u(boolean state) {
	}
	
	public boolean o() {
		return false;
	}
	
	public abstract void z(int index);
}
