/*
 * The private constructor keeps the six markers the only instances. They carry no data, and
 * TrackView.moveTo takes one.
 */
package fendelor.apps.common;

// fixed set of instances, compared by identity
public class Phase {
  public static final Phase TRACK = new Phase();
  public static final Phase SEARCH_RESULT = new Phase();
  public static final Phase NMS_ITEM = new Phase();
  public static final Phase FOURTH = new Phase();
  public static final Phase FIFTH = new Phase();
  public static final Phase SIXTH = new Phase();

  private Phase() {}
}
