/*
 * Holds a command's label, type and flags, and also acts as a CharSequence whose methods all use
 * the label, so a command can be passed straight to a button or menu as its text.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.widget.Button;

import app.ui.ToggleListener;

public class Command implements CharSequence, ToggleListener {
  /** J2ME command type of an item-specific command. */
  public static final int ITEM = 8;

  private Image image;
  private String description;

  /**
   * Command type; Form.addCommand sends types 2, 3 and 7 to its back button and keeps other types
   * in a list.
   */
  int style;
  /**
   * Sort key for Form's command list, where a lower value sorts earlier.
   */
  int flags;

  /**
   * Set by Form.updateButtons when this command is shown on the dialog's positive button;
   * onEnabledChanged does nothing until then.
   */
  Button button;
  private boolean selected;
  String text;

  /**
   * Arguments are the label, the type and the flags, in that order.
   */
  public Command(String paramString, int paramInt1, int paramInt2) {
    this.text = paramString;
    this.style = paramInt1;
    this.flags = paramInt2;
  }

  /**
   * The visibility flag is only recorded here and read back through isSelected().
   */
  public void onVisibleChanged(boolean paramBoolean) {
    this.selected = paramBoolean;
  }

  public void onEnabledChanged(boolean paramBoolean) {
    View localButton = this.button;
    if (localButton != null) {
      localButton.setEnabled(!paramBoolean);
    }
  }

  public int getStyle() {
    return this.style;
  }

  public char charAt(int paramInt) {
    return this.text.charAt(paramInt);
  }

  public Image getImage() {
    return this.image;
  }

  public String getDescription() {
    return this.description;
  }

  public String getLabel() {
    return this.text;
  }

  public int getFlags() {
    return this.flags;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void setDescription(String paramString) {
    this.description = paramString;
  }

  public int length() {
    return this.text.length();
  }

  public CharSequence subSequence(int paramInt1, int paramInt2) {
    return this.text.subSequence(paramInt1, paramInt2);
  }

  public String toString() {
    return this.text;
  }
}
