/*
 * Pointer event that carries an image and an index. The static readers return these for a
 * TaggedItem, and null or 0 for any other event, including null.
 */
package app.menu;

import javax.microedition.lcdui.Displayable;

public class TaggedItem extends PointerEvent {

  private int           index;
  private Displayable image;

  public static Displayable imageOf( PointerEvent a ) {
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

  public Displayable getImage() {
    return image;
  }

  public int getIndex() {
    return index;
  }
}
