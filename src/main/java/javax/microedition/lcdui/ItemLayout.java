package javax.microedition.lcdui;

import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

/**
 * Layout that reports the item of the owning ButtonBarItem, so a view can be traced back to its item.
 */
public class ItemLayout extends LinearLayout implements ItemHolder {
  private ButtonBarItem buttonBar;

  public ItemLayout(ButtonBarItem paramButtonBarItem) {
    super(MIDlet.getContext());
    buttonBar = paramButtonBarItem;
  }

  public Item getItem() {
    return buttonBar.getDelegate();
  }
}
