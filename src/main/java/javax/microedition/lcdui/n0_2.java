package javax.microedition.lcdui;

import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

/**
 * Layout that reports the item of the owning j0_2, so a view can be traced back to its item.
 */
public class n0_2 extends LinearLayout implements ItemHolder {
  private j0_2 buttonBar;

  public n0_2(j0_2 paramButtonBarItem) {
    super(MIDlet.c0());
    buttonBar = paramButtonBarItem;
  }

  public i0_2 getItem() {
    return buttonBar.getDelegate();
  }
}
