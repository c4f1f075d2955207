package navcommand;

/**
 * Represents a proximity threshold which is used to decide if the current
 * position is near enough to a POI to consider an arrival at that poi.
 */
public class ProximityThreshold
{
	private int floor;
	private int multiplier;

	/**
	 * Creates a new ProximityThreshold.
	 * 
	 * @param floor
	 *            minimum distance
	 * @param multiplier
	 *            scaling factor
	 */
	public ProximityThreshold(final int floor, final int multiplier)
	{
		this.floor = floor;
		this.multiplier = multiplier;
	}

	/**
	 * Tries to determine a fitting threshold depending on the current speed.
	 * 
	 * @param speed
	 *            current speed
	 * @return distance
	 */
	public int scale(final double speed)
	{
		// Speeds in the open interval (1, 30) are scaled; anything else contributes 0, so only the
		// floor applies. For example, speed 10 with multiplier 5 gives 50, and a floor of 20
		// yields 50.
		final int scaledSpeed = 1 < speed && speed< 30? ((int)(speed*multiplier)):0;
		
		// The floor is the lower bound of the returned distance.
		final int threshold = Math.max(floor, scaledSpeed);
		return threshold;
	}
}
