/*
 * Defines a fixed set of activity kinds, each with a distinct power-of-two bit, a label, an icon
 * file name and a seasonal flag. Every constant adds itself to one shared static list in
 * declaration order. The static helpers all read that list: they look up by position, filter by
 * bit set or by seasonal flag, and fold a list back into one bit set.
 */
package activity;

import app.core.ObjectList;

import shared.onyx.langjava.StringTable;

public class ActivityType
{

  /**
   * This must stay declared above the constants. Static initializers run in textual order, and
   * each constructor adds to this list, so declaring it later would leave it null while they are
   * built.
   */
  private static ObjectList<ActivityType> registry = new ObjectList();

  public static final ActivityType hiking = new ActivityType(1, StringTable.hiking, "wandern.svg", false);
  public static final ActivityType mountainBiking = new ActivityType(2, StringTable.mountainBiking, "mtb.svg", false);
  public static final ActivityType cycling = new ActivityType(4, StringTable.cycling, "rad.svg", false);
  public static final ActivityType skiing = new ActivityType(8, StringTable.skiTouring, "ski.svg", false);
  //seasonal
  public static final ActivityType walking = new ActivityType(16, StringTable.nordicWalking, "walking.svg", true);
  public static final ActivityType riding = new ActivityType(32, StringTable.horseRiding, "reiten.svg", true);
  public static final ActivityType sledding = new ActivityType(64, StringTable.sledging, "rodeln.svg", true);
  public static final ActivityType snowshoeing = new ActivityType(128, StringTable.snowshoe, "sschuh.svg", true);
  public static final ActivityType boarding = new ActivityType(256, StringTable.snowboard, "board.svg", true);
  public static final ActivityType trekking = new ActivityType(512, StringTable.climbing, "walking.svg", true);
  public static final ActivityType viaFerrata = new ActivityType(1024, StringTable.viaFerrata, "klettersteig.svg", true);
  
  /**
   * Field initializers run before the constructor body, so this captures the list size before this
   * instance is added. That makes it equal to its position: hiking 0, mountainBiking 1, and so on.
   */
  private int index = registry.size();
  private int bitmask;
  private String label;
  private String iconFile;
  private boolean seasonal;

  private ActivityType(int bit, String l, String iconFile, boolean seasonal)
  {
    this.bitmask = bit;
    this.label = l;
    this.iconFile = iconFile;
    this.seasonal = seasonal;
    registry.add(this);
  }

  public static ActivityType fromIndex(int index)
  {
    if (index >= 0 && index < registry.size())
    {
      return registry.get(index);
    }
    else
    {
      return null;
    }
  }

  /**
   * Keeps each type whose bit overlaps the mask, in registry order; mask 5 (1 | 4) yields hiking
   * and cycling, and mask 0 yields an empty list.
   */
  public static ObjectList<ActivityType> listByMask(int bitmask)
  {
    ObjectList list = new ObjectList();
    for (ActivityType a : registry)
    {
      if ((a.getBitmask() & bitmask) != 0)
      {
        list.add(a);
      }
    }
    return list;
  }
  
  public static ActivityType[] listBySeasonal(boolean seasonal)
  {
    ObjectList list = new ObjectList();
    for (ActivityType a : registry)
    {
      if (a.seasonal == seasonal)
      {
        list.add(a);
      }
    }
    return (ActivityType[])list.toArray(new ActivityType[list.size()]);
  }
  
  /**
   * Inverse of listByMask: hiking plus cycling gives 5, and an empty list gives 0.
   */
  public static int combineMasks(ObjectList<ActivityType> list)
  {
    int ret = 0;
    for (ActivityType a : list)
    {
      ret |= a.getBitmask();
    }
    return ret;
  }

  public String getIconFile()
  {
    return this.iconFile;
  }
  
  public int getBitmask()
  {
    return this.bitmask;
  }
  
  public String toString()
  {
    return this.label;
  }
}
