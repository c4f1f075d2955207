package waypoint;

/**
 * A cursor over map items that steps forward with next and back with previous.
 */
public interface ListState {
	boolean hasNext();

	boolean hasPrevious();
	
	MapItem next();
	
	MapItem previous();

	
}
