package app.overlay2;

import javax.microedition.lcdui.a0_2;
import javax.microedition.lcdui.i0_2;

public final class VisibilityUtil {

  public static int setSelectedIndex(a0_2 parent, int index, i0_2 correctItem) {
    if (index < 0) {
      return parent.i(correctItem);
    }
    parent.L(index);
    parent.insertItem(index, correctItem);
    return index;
  }

  public static void applyFlag(boolean flag, i0_2 l) {
    if (l == null) {
      return;
    }
    l.u(flag);
  }

  public static void applyFlagToTwo(boolean flag, i0_2 l1, i0_2 l2) {
    applyFlag(flag, l1);
    applyFlag(flag, l2);
  }

  public static void applyFlagToThree(boolean flag, i0_2 l1, i0_2 l2, i0_2 l3) {
    applyFlag(flag, l1);
    applyFlag(flag, l2);
    applyFlag(flag, l3);
  }

  public static void applyFlagToFour(boolean flag, i0_2 l1, i0_2 l2, i0_2 l3, i0_2 l4) {
    applyFlag(flag, l1);
    applyFlag(flag, l2);
    applyFlag(flag, l3);
    applyFlag(flag, l4);
  }

}
