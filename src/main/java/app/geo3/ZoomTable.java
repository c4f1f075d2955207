/*
 * Maps zoom levels to integer values parsed from a config string. A bare number becomes a default
 * under key x that applies to every zoom. Otherwise the comma-separated entries are expanded so
 * that each range key becomes one key per zoom level.
 */
package app.geo3;

import app.core.StringMap;

public class ZoomTable {

  private static int maxZoom = 24;
  private StringMap table;

  public ZoomTable(String s) {
    if (null != s && s.length() > 0) {
      // No '=' means a bare number; a non-numeric string throws NumberFormatException.
      if (s.indexOf('=') < 0) {
        int zoom = Integer.valueOf(s).intValue();
        table = new StringMap("x=" + zoom, ',');
      } else {
        table = expand(new StringMap(s, ','));
      }
    }
  }

  /**
   * A key <N fills zooms 1 to N-1, and >N fills N+1 to maxZoom. Plain keys are copied in last, so
   * they win over ranges. Example: <3=2,>22=9,2=5 gives 1→2, 2→5, and 23 and 24→9.
   */
  private StringMap expand(StringMap cfg) {
    StringMap all = new StringMap();
    StringMap simple = new StringMap();
    for (Object k : cfg.keySet()) {
      String key = k.toString();
      String val = (String) cfg.get(k);
      if (key.startsWith("<")) {
        int until = Integer.valueOf(key.substring(1)).intValue();
        for (int i = 1; i < until; i++) {
          all.setValue("" + i, val);
        }
      } else if (key.startsWith(">")) {
        int from = Integer.valueOf(key.substring(1)).intValue() + 1;
        for (int i = from; i <= ZoomTable.maxZoom; i++) {
          all.setValue("" + i, val);
        }
      } else {
        simple.setValue(key, val);
      }
    }
    all.copyFrom(simple);
    return all;
  }

  /**
   * Looks up the exact zoom entry first, then the x default, and otherwise returns null. A null or
   * empty config always yields null.
   */
  public Integer findValue(int zoom) {
    if (null == table) {
      return null;
    }
    int found = table.getInt(String.valueOf(zoom), -1);
    if (found != -1) {
      return Integer.valueOf(found);
    }
    found = table.getInt("x", -1);
    if (found != -1) {
      return Integer.valueOf(found);
    }
    return null;
  }

  @Override
  public String toString() {
    return null != table ? table.toString() : "";
  }
}
