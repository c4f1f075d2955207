/*
 * Maps integer codes to labelled duration choices, with each constant registered in a shared list
 * that fromCode scans.
 */
package activity;

import app.core.IndexedList;
import app.core.ObjectList;

import shared.onyx.langjava.StringTable;

public class CodedMode
{
  private int code;
  private String label;

  public static IndexedList<CodedMode> registry = new ObjectList();
  public static final CodedMode none = new CodedMode(0, StringTable.whatever);
  public static final CodedMode first = new CodedMode(1, StringTable.upTo1Hour);
  public static final CodedMode second = new CodedMode(2, StringTable.upTo2Hours);
  public static final CodedMode fourth = new CodedMode(4, StringTable.upTo4Hours);

  private CodedMode(int code, String label)
  {
    this.code = code;
    this.label = label;
    ((ObjectList) registry).add(this);
  }

  /**
   * The codes are 0, 1, 2 and 4, with no 3, so fromCode(3), like any other unmatched code, returns
   * none.
   */
  public static CodedMode fromCode(int code)
  {
    for (CodedMode m : registry)
    {
      if (m.getCode() == code)
      {
        return m;
      }
    }

    return none;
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
