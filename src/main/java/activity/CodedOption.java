/*
 * Maps the codes 0 to 3 to labelled difficulty choices, each constant adding itself to a shared
 * list when it is built.
 */
package activity;

import app.core.IndexedList;
import app.core.ObjectList;

import shared.onyx.langjava.StringTable;

public class CodedOption
{
  private int code;
  private String label;

  public static IndexedList<CodedOption> registry = new ObjectList<>();
  public static final CodedOption none = new CodedOption(0, StringTable.whatever);
  public static final CodedOption first = new CodedOption(1, StringTable.easy);
  public static final CodedOption second = new CodedOption(2, StringTable.medium);
  public static final CodedOption third = new CodedOption(3, StringTable.hard);

  private CodedOption(int code, String label)
  {
    this.code = code;
    this.label = label;
    ((ObjectList) registry).add(this);
  }

  /**
   * Scans the list in registration order; an unknown code returns none, so callers never get null
   * back.
   */
  public static CodedOption fromCode(int code)
  {
    for (CodedOption option : registry)
    {
      if (option.getCode() == code)
      {
        return option;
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
