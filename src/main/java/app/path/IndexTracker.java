package app.path;

import app.core.MathUtil;
import app.core.ObjectList;
import app.geo2.Coordinate;
import app.track3.TrackPoint;

/*
 * This class provides a digest that summarizes the output variables from a nearest position to previous position optimization, including
 * their interdependencies and trend relative to the respective previous distance value indexes
 */
public final class IndexTracker
{
  private TrendCounter trend;
  private Coordinate nearestPoint;
  private double position;
  private double distanceAlongTrack;

  private int segmentBearing;

  // The distance of the nearest position to the location sought after
  private double minDistance = Double.MAX_VALUE;

  /**
   * Inherits the previous trend state so counts carry across searches. A first tracker needs 3
   * consecutive moves to report a trend.
   */
  public IndexTracker(IndexTracker prevTracker)
  {
    if (prevTracker != null)
    {
      trend = new TrendCounter(prevTracker.trend);
    }
    else
    {
      trend = new TrendCounter(3);
    }

  }

  /**
   * The trend counter is copied, not shared, so updating this tracker leaves other unchanged.
   */
  public void copyFrom(IndexTracker other)
  {
    this.position = other.getPosition();
    this.minDistance = other.minDistance;
    this.distanceAlongTrack = other.getDistanceAlongTrack();
    this.segmentBearing = other.getSegmentBearing();
    this.nearestPoint = other.getNearestPoint();
    this.trend = new TrendCounter(other.trend);
  }

  /**
   * Call this only after candidates have set position. Without a previous tracker the trend
   * counter is reset, but the current trend is kept.
   */
  public void update(ObjectList<TrackPoint> points, IndexTracker previousTracker)
  {
    this.segmentBearing =
        PathUtil.segmentBearing(position, points.backingArray(), points.size());
    this.nearestPoint = PathUtil.interpolatePoint(position, points);

    if (previousTracker != null)
    {
      double prevPos = previousTracker.getPosition();
      double currentPos = this.getPosition();

      this.trend.update(prevPos, currentPos);
    }
    else
      this.trend.reset();
  }

  public TrendDirection getTrend()
  {
    return trend.getTrend();
  }

  public final double getDistanceAlongTrack()
  {
    return distanceAlongTrack;
  }

  public int getSegmentBearing()
  {
    return segmentBearing;
  }

  public Coordinate getNearestPoint()
  {
    return nearestPoint;
  }

  public final double getPosition()
  {
    return position;
  }

  // Tries to set this tracker's position to pos, if the given distanceToPos is smaller
  // than the previous distance of this tracker's position to that position
  // Returns true if the tracker's parameters were changed, else false
  public boolean offerCandidate(double distanceToPos, double pos, double distanceAlongTrack)
  {
    // A negative distance is never accepted. Ties keep the earlier candidate.
    if (distanceToPos >= 0 && distanceToPos < minDistance)
    {
      this.position = pos;
      this.minDistance = distanceToPos;
      this.distanceAlongTrack = distanceAlongTrack;
      return true;
    }

    return false;
  }

  // Appends a candidate with computing scoring parameters from a previous tracker
  // Returns true if the tracker's parameters were changed, else false
  public boolean consider(double distToCurrentPos, double currentPos, double curDistanceAlong,
      IndexTracker prevTracker, ScoreProfile profile)
  {
    // Without a profile, the candidate competes on raw distance.
    if (profile == null)
      return offerCandidate(distToCurrentPos, currentPos, curDistanceAlong);

    // Without a previous tracker, the previous position and offset count as 0, so no candidate is
    // behind unless its index is negative.
    double prevPos = 0;
    double prevDistanceAlong = 0;

    if (prevTracker != null)
    {
      prevPos = prevTracker.getPosition();
      prevDistanceAlong = prevTracker.getDistanceAlongTrack();
    }

    // Behind means a lower index than before. Outside compares the interpolated distance values
    // against the profile's offset.
    double newDist =
        profile.adjust(distToCurrentPos, currentPos < prevPos, MathUtil
            .abs(curDistanceAlong - prevDistanceAlong) > profile.getOffset());

    return offerCandidate(newDist, currentPos, curDistanceAlong);
  }

  // Considers a previous tracker, taking the latter's position while
  // overriding its distance value
  public boolean considerFrom(IndexTracker previousTracker, double newDistance)
  {
    // Only the position and offset are taken from the previous tracker; the trend is not.
    if (previousTracker != null)
    {
      return offerCandidate(newDistance, previousTracker.position,
          previousTracker.distanceAlongTrack);
    }
    return false;
  }

  @Override
  public String toString()
  {
    String result = "Index: " + this.position + " | minDistanceToPos"
        + this.minDistance + " | " + this.trend.toString();
    return result;
  }

}
