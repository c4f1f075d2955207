/*
 * A two-state option with codes 0 and 1, kept in a private list that fromCode searches.
 */
package activity;

import app.core.ObjectList;

import shared.onyx.langjava.StringTable;

public class ToggleOption
{
  private int code;
  private String label;

  private static ObjectList<ToggleOption> registry = new ObjectList();
  public static final ToggleOption disabled = new ToggleOption(0, StringTable.currentMapPosition);
  public static final ToggleOption enabled = new ToggleOption(1, StringTable.tourName);
  
  private ToggleOption(int code, String label)
  {
    this.code = code;
    this.label = label;
    registry.add(this);
  }

  /**
   * Any code other than 1, including 0, 2 or a negative, yields disabled.
   */
  public static ToggleOption fromCode(int code)
  {
    for (ToggleOption option : registry)
    {
      if (option.getCode() == code)
      {
        return option;
      }
    }

    return disabled;
  }

  public int getCode()
  {
    return code;
  }
  
  public String toString()
  {
    return label;
  }
}
