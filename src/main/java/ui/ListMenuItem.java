/*
 * A menu row type that hands its MenuItemDef to MenuScreenView.RowImpl. resetOffset restores the
 * static baseOffset, which all instances share, to its initial -100.
 */
package ui;

import app.menu2.MenuItemDef;
import app.menu2.MenuRow;
import app.menu2.MenuScreenView;
import app.ui3.AppController;

public class ListMenuItem extends MenuScreenView.RowImpl implements MenuRow {

  private static int defaultWidth = AppController.fixedWidthLimit;

  private static int baseOffset = -100;

  public static void resetOffset() {
    baseOffset = -100;
  }

  public ListMenuItem(MenuItemDef itemDef) {
    super(itemDef);
  }

}
