/*
 * Holds at most one Displayable; isEmpty is true after clear or after setCurrent(null).
 */
package app.overlay2;

import javax.microedition.lcdui.Displayable;

public class CanvasHolder {

  private Displayable form;

  public void setCurrent(Displayable form) {
    this.form = form;
  }

  public void clear() {
    form = null;
  }

  public boolean isEmpty() {
    return form == null;
  }

}
