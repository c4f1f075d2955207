package javax.microedition.lcdui;

import android.widget.Button;

import javax.microedition.midlet.MIDlet;

/**
 * Button that keeps a reference to the item it represents.
 */
public class h_2 extends Button implements ItemHolder {

	private i0_2 r;

	public h_2(i0_2 item) {
		super(MIDlet.c0());
		this.r = item;
	}

	@Override
	public i0_2 getItem() {
		return r;
	}
}
