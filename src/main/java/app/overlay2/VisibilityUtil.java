/*
 * Form and item helpers: replacing an item in place, and setting a highlight flag on up to four
 * items, skipping any null item.
 */
package app.overlay2;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public final class VisibilityUtil {

  /**
   * A negative index appends the item and returns the form's new index. Otherwise the item at
   * index is deleted and the new one inserted there, so index is returned unchanged.
   */
  public static int replaceOrAppend(Form parent, int index, Item correctItem) {
    if (index < 0) {
      return parent.append(correctItem);
    }
    parent.delete(index);
    parent.insertItem(index, correctItem);
    return index;
  }

  public static void applyFlag(boolean flag, Item l) {
    if (l == null) {
      return;
    }
    l.setHighlight(flag);
  }

  public static void applyFlagToTwo(boolean flag, Item l1, Item l2) {
    applyFlag(flag, l1);
    applyFlag(flag, l2);
  }

  public static void applyFlagToThree(boolean flag, Item l1, Item l2, Item l3) {
    applyFlag(flag, l1);
    applyFlag(flag, l2);
    applyFlag(flag, l3);
  }

  public static void applyFlagToFour(boolean flag, Item l1, Item l2, Item l3, Item l4) {
    applyFlag(flag, l1);
    applyFlag(flag, l2);
    applyFlag(flag, l3);
    applyFlag(flag, l4);
  }

}
