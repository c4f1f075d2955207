/*
 * Maps the codes 0 to 4 to labelled constants, each added on construction to a public shared list
 * that fromCode scans to turn a stored code back into its constant.
 */
package activity;

import app.core.IndexedList;
import app.core.ObjectList;

import shared.onyx.langjava.StringTable;

public class CodedLabel
{
  private int code;
  private String label;

  public static IndexedList<CodedLabel> registry = new ObjectList();
  public static final CodedLabel none = new CodedLabel(0, StringTable.whatever);
  public static final CodedLabel first = new CodedLabel(1, StringTable.distance);
  public static final CodedLabel second = new CodedLabel(2, StringTable.difficulty);
  public static final CodedLabel third = new CodedLabel(3, StringTable.altitudeMeters);
  public static final CodedLabel fourth = new CodedLabel(4, StringTable.experienceValue);

  private CodedLabel(int code, String label)
  {
    this.code = code;
    this.label = label;
    ((ObjectList) registry).add(this);
  }

  /**
   * Linear search over the registry; any code without a match, such as 7 or -1, falls back to none
   * rather than null.
   */
  public static CodedLabel fromCode(int code)
  {
    for (CodedLabel c : registry)
    {
      if (c.getCode() == code)
      {
        return c;
      }
    }

    return none;
  }

  public String getLabel()
  {
    return label;
  }

  public int getCode()
  {
    return code;
  }
  
  public String toString()
  {
    return getLabel();
  }
}
