package app.poi3;

import app.core.ObjectList;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.poi.MapObject;

import java.util.HashSet;
import java.util.UUID;

/**
 * Read side of the POI store. Queries cover a level and a bounding box, optionally narrowed to
 * category ids.
 */
public interface PoiRepository {

	/**
	 * Loads the points of interest.
	 */
	public ObjectList<MapObject> query(int level, BoundingBox box, ObjectList<Integer> cats);

	/**
	 * Refreshes the stored point rather than deleting it.
	 */
	public void remove(MapObject item);

	/**
	 * Loads object with given id.
	 */
	public MapObject get(UUID id);

	/**
	 * Search for a POI with given search phrase.
	 */
	public ObjectList<MapObject> search(String phrase, Coordinate c, int maxlevel);

	/**
	 * Returns the child ids that the store records under the given id.
	 */
	public HashSet<UUID> getNeighbors(UUID id);

}
