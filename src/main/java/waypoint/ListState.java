package waypoint;

/**
 * Visibility, enablement and up to two selected items of a list.
 */
public interface ListState {
	boolean isVisible();

	boolean isEnabled();
	
	MapItem getPrimary();
	
	MapItem getSecondary();

	
}
