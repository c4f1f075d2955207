package locating;

/**
 * The filter the location services apply to incoming fixes; handed out by
 * {@link positioning.LocationServices#getLocationFilter()}.
 */
public class LocationFilter {
}
