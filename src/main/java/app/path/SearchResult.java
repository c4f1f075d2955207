package app.path;

import app.geo2.Coordinate;

/*
 * This class represents the result of a nearest position/trend
 * search.
 * It stores the nearest point to the given position, as well as
 * measures for trend tracking
 * This is the data what computeTrend() in PathUtil returns
 */
public final class SearchResult
{
  private Coordinate position;

  // Tracker used for trend tracking results without
  // setting location priorities
  private IndexTracker baseTracker;

  // This tracker will contain results for forward searching in a track
  private IndexTracker upTracker;

  // This tracker will contain results for backward searching in a track
  private IndexTracker downTracker;
  private boolean continuing;

  /**
   * prevResult may be null; then a standstill result never counts as continuing.
   */
  public SearchResult(Coordinate position, IndexTracker baseTracker, IndexTracker upTracker,
      IndexTracker downTracker, SearchResult prevResult)
  {
    this.position = position;
    this.baseTracker = baseTracker;
    this.upTracker = upTracker;
    this.downTracker = downTracker;

    // Determine whether the search results point
    // continue in their direction or whether they
    // start new ones
    this.continuing = isDecreasing() ||
        (isStandstill() && prevResult != null && prevResult.isContinuing());
  }

  // We're in decreasing mode when:
  // - The upTracker's trend is not increasing (or there is no upTracker), AND
  // - The downTracker's trend direction is decreasing, or, without a
  // downTracker, the baseTracker's trend direction is decreasing
  private boolean isDecreasing()
  {
    // An increasing upTracker overrides any decreasing or standstill reading from the other
    // trackers.
    if (upTracker != null && upTracker.getTrend() == TrendDirection.INCREASING)
      return false;

    // Without a downTracker, which happens when the search was not continuing, the baseTracker
    // decides. It is always present.
    IndexTracker activeTracker = (downTracker != null ? downTracker : baseTracker);

    return (activeTracker.getTrend() == TrendDirection.DECREASING);
  }

  // We're in standstill mode when:
  // - The upTracker's trend is not increasing (or there is no upTracker), AND
  // - The downTracker's trend (or, without a downTracker, the baseTracker's trend)
  // is neither decreasing nor increasing
  private boolean isStandstill()
  {
    if (upTracker != null && upTracker.getTrend() == TrendDirection.INCREASING)
      return false;

    IndexTracker activeTracker = (downTracker != null ? downTracker : baseTracker);

    // NOTHING also counts as standstill here, so a fresh tracker with no trend yet reads as
    // standstill.
    return (activeTracker.getTrend() != TrendDirection.DECREASING
        && activeTracker.getTrend() != TrendDirection.INCREASING);
  }

  public Coordinate getPosition()
  {
    return this.position;
  }

  /**
   * Unlike the decision logic, this prefers the upTracker and never returns the downTracker.
   */
  public IndexTracker getActiveTracker()
  {
    if (upTracker != null)
      return upTracker;
    else
      return baseTracker;
  }

  public final IndexTracker getUpTracker()
  {
    return upTracker;
  }

  public final IndexTracker getDownTracker()
  {
    return this.downTracker;
  }

  public IndexTracker getBaseTracker()
  {
    return baseTracker;
  }

  public boolean isContinuing()
  {
    return continuing;
  }

}
