package app.path;

import app.core.ObjectList;
import app.core.Range;
import app.core.RangeView;
import app.geo2.Coordinate;
import app.geo3.GeoMath;
import app.geom.Point2d;
import app.track3.TrackPoint;

/*
 * This class provides utility functions for more complex
 * path operations and evaluations
 */
public final class PathUtil
{

  /**
   * Returns a fractional index about distance units further along the track from index, measured
   * in posX/posY space. It stops before a marked point, and at the last index if the track ends
   * first.
   */
  public static double findIndexAtDistance(double index, ObjectList<TrackPoint> points,
      int distance)
  {
    // Iterate from index and add up the segments' distances until
    // the provided distance value is reached
    double accumDistance = 0;
    Point2d nextPoint = new Point2d();
    Point2d currentPoint = interpolateXY(index, points, null);
    TrackPoint pt;
    double latestLength = 0;
    int size = points.size();

    // The first segment runs from the interpolated start to the next whole point, so the
    // fractional part of index is covered.
    int i = (int) index + 1;

    while (i < size && accumDistance < distance)
    {
      pt = points.elementAt(i);
      if (pt.isMarked())
        return i - 1;

      nextPoint.x = pt.posX;
      nextPoint.y = pt.posY;

      latestLength = Math.sqrt(currentPoint.squaredDistance(nextPoint));
      accumDistance += latestLength;

      currentPoint.x = nextPoint.x;
      currentPoint.y = nextPoint.y;

      i++;
    }

    // Return either the last track index (in case the supplied distance
    // is beyond the track) or the interpolated index to the point at distance
    if (i >= size)
      return size - 1;
    else
    {
      // Backs off the overshoot as a fraction of the last segment. With i−1 = 5, an overshoot of 3
      // and a segment length of 12, the result is 4.75.
      if (latestLength == 0)
        return index;
      return (i - 1) - (accumDistance - distance) / latestLength;
    }
  }

  // Computes the trend of the supplied location relative to the values in 'points'
  // It accomplishes this by running an optimization - searching that collection/interval for the
  // nearest point and comparing that with the nearest points from prior searches
  private static SearchResult computeTrend(Coordinate location, RangeView<TrackPoint> points,
      SearchResult previousResult, boolean continuing)
  {
    // Indices come from points.source, so the ranges only restrict which segments are searched,
    // not how indices are counted.
    int size = points.source.size();
    Object[] data = points.source.backingArray();
    TrackPoint p;
    TrackPoint q;

    // Interpolation points used to interpolate between linestring points.
    // Kept outside of the loop for efficiency
    Point2d p1 = new Point2d();
    Point2d p2 = new Point2d();

    double px = location.getLongitude();
    double py = location.getLatitude();
    Point2d locationPoint = new Point2d(px, py);

    Coordinate interpolCoord;
    double interpolValue;

    // Receives the position of the nearest point along each track section
    Point2d.Triangle triangle = new Point2d.Triangle();
    double distance;
    double interpolIndex;

    // With fewer than two points there is no segment to search, and null is returned.
    if (size > 1)
    {

      // Four times the average step of the points' distance values,
      // used as the profiles' offset threshold
      double spaceParam = 4 * points.source.elementAt(size - 1).distance / size;

      // Scale the profiles' score adjustments to the coordinate spacing of the track
      double scaleFactor = spacingFactor(points.source);
      ScoreProfile positionProfile = ScoreProfile.DEFAULT.withScale(scaleFactor, spaceParam);
      ScoreProfile standstillProfile = ScoreProfile.ALTERNATE.withScale(scaleFactor, spaceParam);

      // Create initial set of index trackers to compare nearest point positions
      IndexTracker prevUp;
      IndexTracker prevDown;
      IndexTracker prevBase;
      if (previousResult != null)
      {
        prevUp = previousResult.getUpTracker();
        prevDown = previousResult.getDownTracker();
        prevBase = previousResult.getBaseTracker();
      }
      else
      {
        prevUp = null;
        prevDown = null;
        prevBase = null;
      }

      // Previous trackers may be null even when continuing. The IndexTracker constructor then
      // starts a fresh counter.
      IndexTracker upTracker = (continuing ? new IndexTracker(prevUp) : null);

      // Up and down trackers are only created when continuing a previous search
      IndexTracker downTracker = (continuing ? new IndexTracker(prevDown) : null);

      IndexTracker baseTracker = new IndexTracker(prevBase);

      int iterStart;
      int iterEnd;
      int i;

      // Run search loop through points

      for (Range r : points.ranges)
      {
        // Each index i stands for the segment from i−1 to i, so the search starts at 1 to keep i−1
        // valid.
        iterStart = r.start <= 0 ? 1 : r.start;
        iterEnd = r.end;
        i = iterStart;

        while (i <= iterEnd)
        {
          p = (TrackPoint) data[i];
          q = (TrackPoint) data[i - 1];

          // Find distance from this track segment to our marked location
          p1.x = q.getLongitude();
          p1.y = q.getLatitude();

          p2.x = p.getLongitude();
          p2.y = p.getLatitude();

          distance = Point2d.segmentDistance(p1, p2, locationPoint, triangle);
          distance = Math.sqrt(distance);

          // triangle.value is the fraction along segment i−1 → i. A value of 0.3 at i = 4 gives
          // index 3.3.
          interpolIndex = triangle.value + i - 1;
          interpolValue = interpolateValue(interpolIndex, points.source);

          // Offer the candidate to the up and down trackers, scored by their
          // profiles relative to the previous trackers
          if (continuing)
          {
            upTracker.consider(distance, interpolIndex, interpolValue, prevUp, positionProfile);

            downTracker.consider(distance, interpolIndex, interpolValue, prevDown,
                standstillProfile);
          }

          // The base tracker takes the raw distance with no profile, so it reflects the plain
          // nearest point.
          baseTracker.offerCandidate(distance, interpolIndex, interpolValue);
          i++;
        }
      }
      if (continuing)
      {
        // Also offer the previous up position, scored by its distance
        // to the current input location
        if (prevUp != null)
        {
          // The previous up position is re-scored by its real distance to the new location. This
          // lets the tracker stay put when no segment beats it.
          interpolCoord = interpolatePoint(prevUp.getPosition(), points.source);
          if (interpolCoord != null)
          {
            distance = Math.sqrt(interpolCoord.squaredDistance(location));
            upTracker.considerFrom(prevUp, distance);
          }
        }
      }

      // Update tracking statistics in all currently present indexTrackers
      baseTracker = updateTracker(baseTracker, points, prevBase);
      upTracker = updateTracker(upTracker, points, prevUp);
      downTracker = updateTracker(downTracker, points, prevDown);

      return new SearchResult(location, baseTracker, upTracker, downTracker, previousResult);

    }

    return null;
  }

  // Determines the bearing of the track segment at 'index'
  public static int segmentBearing(double index, Object[] points, int arraySize)
  {
    int i = (int) index;

    if (i == arraySize - 1)
      i--;
    TrackPoint p = (TrackPoint) points[i];
    TrackPoint q = (TrackPoint) points[i + 1];

    return GeoMath.bearingDegrees(p.posX, p.posY, q.posX, q.posY);
  }

  // Ratio of the squared-distance based length to distanceTo() between
  // the first and the middle point of the track

  private static double spacingFactor(ObjectList<TrackPoint> points)
  {
    // Returns 1.0 for an empty track or when the first and middle points coincide, which keeps the
    // division defined.
    if (points.size() == 0)
      return 1.0;

    Coordinate first = points.elementAt(0);
    Coordinate middle = points.elementAt(points.size() / 2);

    double normDist = first.distanceTo(middle);

    if (normDist == 0.0)
      return 1.0;

    return Math.sqrt(first.squaredDistance(middle)) / normDist;
  }

  /**
   * Linear interpolation between floor(index) and the next point. Returns null when index is
   * outside 0..size−1.
   */
  public static Coordinate interpolatePoint(double index, ObjectList<TrackPoint> points)
  {
    double fraction = index - (long) index;
    int size = points.size();

    if (index < 0 || index > size - 1)
      return null;

    int i = (int) index;
    Coordinate p = points.elementAt(i);

    // At the last index there is no next point, so a copy of that point is returned.
    if (index == size - 1)
      return new Coordinate(p.getLatitude(), p.getLongitude(), p.getAltitude());

    Coordinate q = points.elementAt(i + 1);

    double latDiff = q.getLatitude() - p.getLatitude();
    double lonDiff = q.getLongitude() - p.getLongitude();
    float altDiff = q.getAltitude() - p.getAltitude();

    latDiff *= fraction;
    lonDiff *= fraction;
    altDiff *= fraction;

    return new Coordinate(p.getLatitude() + latDiff, p.getLongitude() + lonDiff, p.getAltitude()
        + altDiff);
  }

  public static SearchResult trendOf(Coordinate location, RangeView<TrackPoint> points)
  {
    return computeTrend(location, points, null, false);
  }

  // This function computes the trend of the supplied location
  // relative to the values in 'points', continuing the previous search that ended in previousResult
  public static SearchResult trendWithPrevious(Coordinate location, RangeView<TrackPoint> points,
      SearchResult previousResult)
  {
    return computeTrend(location, points, previousResult, true);
  }

  /**
   * Reuses result when given, so callers can avoid allocating.
   */
  public static Point2d interpolateXY(double index, ObjectList<TrackPoint> points, Point2d result)
  {
    // Compute a weighted average between the point at floor(index) and the point at ceil(index)
    if (result == null)
      result = new Point2d();

    double fraction = index - (long) index;
    int floor = (int) index;

    if (index < 0 || index > points.size() - 1)
      return null;
    TrackPoint p = points.elementAt(floor);

    if (index >= points.size() - 1)
    {
      result.x = p.posX;
      result.y = p.posY;
    }
    else
    {
      TrackPoint q = points.elementAt(floor + 1);
      double xDiff = q.posX - p.posX;
      double yDiff = q.posY - p.posY;

      xDiff *= fraction;
      yDiff *= fraction;

      result.x = p.posX + xDiff;
      result.y = p.posY + yDiff;
    }

    return result;
  }

  /**
   * Interpolates the points' distance values. Returns −1 when index is outside 0..size−1.
   */
  public static double interpolateValue(double index, ObjectList<TrackPoint> points)
  {
    // Compute a weighted average between the point at floor(index) and the point at ceil(index)

    double fraction = index - (long) index;
    int floor = (int) index;
    if (index < 0 || index > points.size() - 1)
      return -1;

    TrackPoint p = points.elementAt(floor);

    if (index >= points.size() - 1)
    {
      return p.distance;
    }

    TrackPoint q = points.elementAt(floor + 1);
    double xDiff = q.distance - p.distance;

    xDiff *= fraction;

    return p.distance + xDiff;

  }

  /*
   * Private util function that runs update() on a tracker object,
   * unless that tracker is null
   */

  private static IndexTracker updateTracker(IndexTracker tracker, RangeView<TrackPoint> points,
      IndexTracker previousTracker)
  {
    if (tracker != null)
      tracker.update(points.source, previousTracker);

    return tracker;
  }
}
