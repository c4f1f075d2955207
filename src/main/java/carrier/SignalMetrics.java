/*
 * Groups six Point2d values that are assigned once in the constructor and have no setters; the
 * sixth has no getter either. createZeroed builds the default instance that
 * CarrierProvider.getMetrics returns.
 */
package carrier;

import app.geom.Point2d;

public class SignalMetrics {

  private Point2d first;
  private Point2d second;
  private Point2d third;
  private Point2d fourth;
  private Point2d fifth;
  private Point2d sixth;

  public SignalMetrics(Point2d first, Point2d second, Point2d third,
          Point2d fourth, Point2d fifth, Point2d sixth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = fifth;
    this.sixth = sixth;
  }

  /**
   * Each of the six points is a separate (0,0) instance rather than one shared object, so the
   * fields never alias each other.
   */
  public static SignalMetrics createZeroed() {
    return new SignalMetrics(new Point2d(0.0, 0.0),
            new Point2d(0.0, 0.0),
            new Point2d(0.0, 0.0),
            new Point2d(0.0, 0.0),
            new Point2d(0.0, 0.0),
            new Point2d(0.0, 0.0));
  }

  public Point2d getFourth() {
    return fourth;
  }

  public Point2d getFifth() {
    return fifth;
  }

  public Point2d getSecond() {
    return second;
  }

  public Point2d getThird() {
    return third;
  }

  public Point2d getFirst() {
    return first;
  }

}
