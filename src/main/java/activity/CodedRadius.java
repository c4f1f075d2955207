/*
 * Maps the codes 0, 5, 20, 50 and 100 to labelled radius choices, registered in a shared list that
 * fromCode searches.
 */
package activity;

import app.core.IndexedList;
import app.core.ObjectList;

import shared.onyx.langjava.StringTable;

public class CodedRadius
{
  private int code;
  private String label;

  public static IndexedList<CodedRadius> registry = new ObjectList();
  public static final CodedRadius zero = new CodedRadius(0, StringTable.whatever);
  public static final CodedRadius five = new CodedRadius(5, StringTable.distance5km);
  public static final CodedRadius twenty = new CodedRadius(20, StringTable.distance20km);
  public static final CodedRadius fifty = new CodedRadius(50, StringTable.distance50km);
  public static final CodedRadius hundred = new CodedRadius(100, StringTable.distance100km);
  /**
   * An alias of twenty, not a new instance, so the registry still holds five entries.
   */
  public static final CodedRadius defaultValue = twenty;
  

  private CodedRadius(int code, String label)
  {
    this.code = code;
    this.label = label;
    ((ObjectList) registry).add(this);
  }

  /**
   * Unlike the other coded types, an unmatched code falls back to defaultValue (twenty), not to
   * zero; fromCode(10) returns twenty.
   */
  public static CodedRadius fromCode(int code)
  {
    for (CodedRadius g : registry)
    {
      if (g.getCode() == code)
      {
        return g;
      }
    }

    return defaultValue;
  }

  public int getCode()
  {
    return this.code;
  }
  
  public String toString()
  {
    return this.label;
  }
  
}
