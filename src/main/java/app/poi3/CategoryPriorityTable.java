/*
 * Lookup from a POI category id to its CategoryPriority, built once as a shared instance from a
 * fixed list of catalog types. An id not in the list gets a default entry with priority 99 and no
 * boost, so callers such as ResultRanker always receive a non-null entry.
 */
package app.poi3;

import app.poi.MapObject;
import app.poi2.PoiCatalog;

import java.util.HashMap;

public class CategoryPriorityTable {

	/**
	 * Built eagerly when the class loads, so PoiCatalog.getInstance() must already be usable at
	 * that point.
	 */
	public static CategoryPriorityTable INSTANCE = new CategoryPriorityTable();
	private HashMap<Integer, CategoryPriority> priorities;
	/**
	 * Returned for every unknown category id; its null type is why CategoryPriority.toString
	 * guards against null.
	 */
	private CategoryPriority defaultPriority = new CategoryPriority(null, 99, 0, false);

	private CategoryPriorityTable() {

		PoiCatalog c = PoiCatalog.getInstance();
		CategoryPriority[] a = {
				new CategoryPriority(c.landmark, 1, 0, true),
				new CategoryPriority(c.hut, 2, 0, true),
				new CategoryPriority(c.city, 2, 0, true),
				new CategoryPriority(c.town, 10, 1000, true),
				new CategoryPriority(c.camera, 15, 0),
				new CategoryPriority(c.village, 18, 500, true),
				new CategoryPriority(c.hamlet, 18, 100, true),
				new CategoryPriority(c.bar, 20, 50),
				new CategoryPriority(c.beerGarden, 20, 50),
				new CategoryPriority(c.cafe, 20, 50),
				new CategoryPriority(c.fastFood, 20, 50),
				new CategoryPriority(c.iceCream, 20, 50),
				new CategoryPriority(c.nightclub, 20, 50),
				new CategoryPriority(c.pub, 20, 50),
				new CategoryPriority(c.restaurant, 20, 50),
				new CategoryPriority(c.theater, 21, 50),
				new CategoryPriority(c.cinema, 21, 50),
				new CategoryPriority(c.atm, 22, 50),
				new CategoryPriority(c.busStop, 23, 50),
				new CategoryPriority(c.fuelStation, 23, 50),
				new CategoryPriority(c.hospital, 23, 50),
				new CategoryPriority(c.taxiStand, 23, 50),
				new CategoryPriority(c.toilet, 24, 25),
		};

		// Keyed by type id, so every catalog field listed above must be non-null, and a later
		// entry with the same id would replace an earlier one.
		priorities = new HashMap<>();
		for (CategoryPriority cp : a) {
			priorities.put(cp.getType().getId(), cp);
		}

	}

	public CategoryPriority getPriority(int type) {
		CategoryPriority item = priorities.get(type);
		return item == null ? defaultPriority : item;
	}

	/**
	 * Resolves the object's category id through getPriority, so unknown categories get the default
	 * entry.
	 */
	public CategoryPriority getPriorityOf(MapObject o) {
		return getPriority(o.getCategory());
	}

}
