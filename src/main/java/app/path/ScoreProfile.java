package app.path;

/*
 * This class represents a profile that may be provided to
 * comparison functions when evaluating potential position candidates
 */
public class ScoreProfile
{
  // The default profile. Candidates behind the previous position
  // receive the largest penalty
  public static ScoreProfile DEFAULT = new ScoreProfile(22.0, 18.0, 14.0);

  // This alternate score profile adds no penalty for candidates
  // that are only behind the previous position
  public static ScoreProfile ALTERNATE = new ScoreProfile(0.0, 18.0, 14.0);

  // Difference between the candidate's value and the previous one
  // above which the candidate counts as outside
  private double offset;

  // These variables contain the scoring adjustments that
  // need to be made to a potential position candidate value when the current offset
  // from the position previously selected lies in marginal areas
  private double leadStep;
  private double trailStep;
  private double combinedStep;

  /**
   * The offset stays 0 until withScale sets it, so the shared profiles treat any nonzero
   * difference as outside.
   */
  private ScoreProfile(double leadFactor, double trailFactor, double comboFactor)
  {
    this.leadStep = leadFactor;
    this.trailStep = trailFactor;
    this.combinedStep = comboFactor;
  }

  /*
   * This function adjusts the supplied distance score according to this
   * profile
   */

  public final double adjust(double distance, boolean behind, boolean outside)
  {
    // The combined case is checked first. With DEFAULT it adds 14, less than the 22 for behind
    // alone.
    if (outside && behind)
      distance += combinedStep;
    else if (behind)
      distance += leadStep;
    else if (outside)
      distance += trailStep;

    return distance;
  }

  public final double getOffset()
  {
    return offset;
  }

  /**
   * Returns a new profile and leaves the shared static instances untouched. For example, DEFAULT
   * scaled by 0.5 adds 11, 9 and 7.
   */
  public ScoreProfile withScale(double scaleFactor, double newOffset)
  {
    ScoreProfile result =
        new ScoreProfile(leadStep * scaleFactor, trailStep * scaleFactor, combinedStep
            * scaleFactor);

    result.offset = newOffset;
    return result;
  }

}
