package app.path;

/*
 * Enum to model different trend directions possible when tracking
 * a value
 */

public enum TrendDirection
{
  /**
   * Reported by TrendCounter only after the threshold number of consecutive rises.
   */
  INCREASING,
  DECREASING,
  STANDSTILL,
  NOTHING
}
