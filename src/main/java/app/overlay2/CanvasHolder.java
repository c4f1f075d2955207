package app.overlay2;

import javax.microedition.lcdui.u_2;

public class CanvasHolder {

  private u_2 form;

  public void setCurrent(u_2 form) {
    this.form = form;
  }

  public void clear() {
    form = null;
  }

  public boolean isEmpty() {
    return form == null;
  }

}
