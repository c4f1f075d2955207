/*
 * Turns a ListItemData into a menu row model: the label becomes the key, the hint the text, and a
 * kind code is derived from whether text, an action image or expandability is present. Equality,
 * hash and string form use the key alone.
 */
package javax.microedition.lcdui;

import java.util.ArrayList;

import shared.onyx.lang.StringTable;
import app.ui.ListItemData;

public class MenuItemModel
{
  int           kind;
  int           level;
  String        key;
  String        text;
  Image          icon;
  Image          action;
  Command[]         subItems;
  ListItemData  source;
  boolean       expandable;
  boolean       hasChildren;
  ArrayList<MenuItemModel> children;
  int           parentIndex         = -1;
  /** Check mark of the row in a multiple-choice list (type 2); rows start unchecked. */
  boolean       checked;


  public MenuItemModel(final ListItemData list)
  {
    // A span of 0 or more prefixes the text; e.g. span 3 gives the difficulty string, then ":3 ",
    // then the hint.
    String difficultyPrefix = (list.span >= 0) ? StringTable.difficulty + ":" + list.span + " " : "";
    key = list.label;
    text = difficultyPrefix + list.hint;
    level = list.position;
    icon = list.image;
    action = list.selectedImage;
    subItems = list.icons;
    kind = (icon != null) ? 1 : 0;
    parentIndex = list.priority;
    source = list;

    boolean hasAction = subItems != null && subItems.length > 0;
    // Expandable when the source is enabled or has at least one icon.
    expandable = list.enabled || hasAction;

    if (text != null && text.length() > 0)
    {
      // Selected plain text rows get 3; other plain rows get 6, and rows with an action or
      // expandable get 7, when level is 0 or more, else 2 or 5.
      if (action == null && !expandable)
      {
        if (list.selected)
        {
          kind = 3;
        }
        else
        {
          kind = (level > -1) ? 6 : 2;
        }
      }
      else
      {
        kind = (level > -1) ? 7 : 5;
      }
    }
    else
    {
      if (action != null || expandable)
      {
        kind = 4;
      }
    }
  }


  public MenuItemModel(final String key, final Image icon)
  {
    this.key = key;
    this.text = null;
    this.level = -1;
    this.icon = icon;
    this.action = null;
    this.kind = (icon != null) ? 1 : 0;
  }


  public String getKey()
  {
    return key;
  }


  @Override
  public boolean equals(final Object that)
  {
    if (that instanceof MenuItemModel)
    {
      MenuItemModel listItem = (MenuItemModel) that;

      String thatKey = listItem.key;

      return key.equals(thatKey);
    }

    return false;
  }


  @Override
  public int hashCode()
  {
    return key.hashCode();
  }


  @Override
  public String toString()
  {
    return key;
  }
}
