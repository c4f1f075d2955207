package app.menu;

import javax.microedition.lcdui.u_2;

public class TaggedItem extends PointerEvent {

  private int           index;
  private u_2 image;

  public static u_2 imageOf( PointerEvent a ) {
    if (a instanceof TaggedItem) {
      return ((TaggedItem) a).getImage();
    }
    return null;
  }

  public static int indexOf( PointerEvent a ) {
    if (a instanceof TaggedItem) {
      return ((TaggedItem) a).getIndex();
    }
    return 0;
  }

  public u_2 getImage() {
    return image;
  }

  public int getIndex() {
    return index;
  }
}
