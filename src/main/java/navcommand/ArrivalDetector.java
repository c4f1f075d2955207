package navcommand;

import app.geo2.Coordinate;
import app.navigation.ArrivalState;
import app.path.PathUtil;
import app.path.SearchResult;
import app.poi.Poi;
import app.track3.NavTrackPoint;
import app.track3.Sentinel;

/**
 * Tries to determine if the user is near enough to a poi to consider an
 * arrival. Support concrete routes and as a fallback only distance based
 * estimations.
 */
public class ArrivalDetector
{
	private ProximityThreshold threshold;

	private int requiredCount;
	private int tolerance;

	private int stableCount;

	private double speed;

	private double lastDistance = -1;
	private long lastTime = -1;

	private SearchResult lastLocation;

	/**
	 * Creates a new detector.
	 * 
	 * @param tolerance
	 *            used to filter invalid changes
	 * @param requiredCount
	 *            that the user have to approach the POI before consider
	 *            an arrival
	 * @param threshold
	 *            configured threshold
	 */
	public ArrivalDetector(final int tolerance, final int requiredCount, final ProximityThreshold threshold)
	{
		this.tolerance = tolerance;
		this.requiredCount = requiredCount;

		this.threshold = threshold;
	}

	/** Creates a new detector with default values. */
	public ArrivalDetector(final ProximityThreshold threshold)
	{
		// Defaults: a tolerance of 10 distance units and 3 confirmed approaching steps.
		this(10, 3, threshold);
	}

	private boolean updateRoute(final NavTrackPoint point)
	{

		// Recomputes the trend only when the position object differs by reference, not by value.
		if (lastLocation == null || lastLocation.getPosition() != point.getLocation().getCoordinate())
		{
			lastLocation = PathUtil.trendOf(point.getLocation().getCoordinate(), point.getOwner().getSegmentsAt(point.getLocation().getCoordinate()));
		}
		return lastLocation != null;
	}

	private ArrivalState detectArrival(final long timestamp, final double distance, final boolean inPath)
	{
		boolean direction = true;

		// A negative lastDistance marks that no sample exists yet, so the first call only records
		// the distance and time.
		if (lastDistance >= 0)
		{
			// We have a distance, compare it.
			double diff = lastDistance - distance;
			if (diff < 0)
			{
				diff *= -1;
			}

			// Changes at or below the tolerance are ignored entirely, and the stored distance and
			// time are not updated. Small changes therefore accumulate against the same baseline.
			if (diff > tolerance)
			{
				// We have to be careful, only diffs with
				// distance greater than the tolerance are
				// considered real changes.

				if (lastDistance > distance)
				// We got nearer!
				{
					// stableCount is clamped to the range 0 to requiredCount.
					if (stableCount < requiredCount)
					{
						stableCount++;
					}

					final long timespan = timestamp - lastTime;
					final double tim = diff * 1000.0;

					// Speed is in distance units per second, since timestamps are in milliseconds.
					// For example, 20 units over 2000 ms gives 10.
					speed = tim / timespan;
				} else
				{
					// We got farther away.
					if (stableCount > 0)
					{
						stableCount--;
					}
					direction = false;
				}

				lastDistance = distance;
				lastTime = timestamp;
			}
		} else
		{
			// We have no distance at all, save it and try again next time.
			lastDistance = distance;

			lastTime = timestamp;
		}

		// Arrival requires enough approaching steps, no retreat in this call, and inPath being
		// false.
		final boolean approaching = (direction && stableCount >= requiredCount && !inPath);
		boolean arrived = approaching;

		// Without a threshold, being approaching alone counts as arrival.
		if (arrived && threshold != null)
		{
			// get the potential arrival dist.
			final int arrivalDist = threshold.scale(speed);
			arrived = distance < arrivalDist;
		}

		return new ArrivalState(arrived, distance, speed, approaching);
	}

	public ArrivalState check(final long timestamp, final Coordinate location, final Poi poi)
	{
		// For POIs that are not route points, the arrival check uses straight-line distance only.
		if (!(poi instanceof NavTrackPoint))
		{
			// If the poi is not in route only consider the distance.
			return detectArrival(timestamp, poi.getLocation().getCoordinate().distanceTo(location), false);
		}

		// Retrieve the trend information about the route.
		final NavTrackPoint pPoi = (NavTrackPoint) poi;
		if (!updateRoute(pPoi))
		{
			// No track information found.
			return null;
		}

		final SearchResult newPosition = pPoi.getOwner().getCache().getNearest(location, Sentinel.FIRST);
		// A null result means no decision. This happens when the position cannot be found, or when
		// its place along the track is not before the POI's.
		if (newPosition == null || newPosition.getActiveTracker().getPosition() >= lastLocation.getActiveTracker().getPosition())
		{
			// We can't determine if the user is approaching the poi.
			return null;
		}

		// Distance along the route between the current position and the POI, taken as an absolute
		// value.
		final double distance = newPosition.getActiveTracker().getDistanceAlongTrack() - lastLocation.getActiveTracker().getDistanceAlongTrack();
		final boolean inPath = newPosition.isContinuing();
		return detectArrival(timestamp, Math.abs(distance), inPath);
	}
}
