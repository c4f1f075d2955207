package app.path;

/*
 * This class counts consecutive increases or decreases of a tracked value
 * and reports a trend once the count reaches a given threshhold
 */
public class TrendCounter
{

  private int threshold;
  private TrendDirection trend;
  private int counter;

  public TrendCounter(int threshold)
  {
    this.threshold = threshold;
    this.trend = TrendDirection.NOTHING;
  }

  /**
   * A null argument leaves threshold and counter at 0 and the trend null.
   */
  public TrendCounter(TrendCounter other)
  {
    if (other != null)
    {
      this.threshold = other.threshold;
      this.counter = other.counter;
      this.trend = other.trend;
    }
  }

  public TrendDirection getTrend()
  {
    return trend;
  }

  public void reset()
  {
    this.counter = 0;
  }

  public void update(double prevValue, double currentValue)
  {
    // Any update that does not reach the threshold reports STANDSTILL, including an equal value.
    TrendDirection newTrend = TrendDirection.STANDSTILL;

    if (currentValue > prevValue)
    {
      // Switch off remains of a decreasing trend
      if (counter < 0)
        counter = 0;

      counter++;

      if (counter >= threshold)
        newTrend = TrendDirection.INCREASING;
    }
    else if (currentValue < prevValue)
    {
      // Switch off remains of increasing trend
      if (counter > 0)
        counter = 0;

      counter--;

      // With threshold 3, three consecutive falls bring the counter to −3 and report DECREASING.
      if (counter <= threshold * (-1))
        newTrend = TrendDirection.DECREASING;
    }

    // Switching into standstill state on an equal value resets the counter; a rise or fall
    // keeps the step it has just counted
    if (trend != TrendDirection.STANDSTILL && newTrend == TrendDirection.STANDSTILL
        && currentValue == prevValue)
      counter = 0;

    trend = newTrend;
  }

  @Override
  public String toString()
  {
    String result = "Counter: " + this.counter + " | Threshhold: " + this.threshold;
    return result;
  }

}
