/*
 * Value object pairing a POI type with a rank, a cost and a boost flag, all set only in the
 * constructors. ResultRanker scores a lower priority number higher, and the boost flag unlocks its
 * largest name-match bonuses.
 */
package app.poi3;

import app.poi2.PoiCatalog.PoiType;

public class CategoryPriority {

	private PoiType type;
	private int priority;
	private double cost;
	private boolean boost;

	/**
	 * Leaves boost off.
	 */
	public CategoryPriority(PoiType type, int priority, double cost) {
		this(type, priority, cost, false);
	}

	public CategoryPriority(PoiType type, int priority, double cost, boolean boost) {
		this.type = type;
		this.priority = priority;
		this.cost = cost;
		this.boost = boost;
	}

	public PoiType getType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isBoost() {
		return boost;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		// A null type, as in the table's default entry, prints an empty name.
		s.append(type != null ? type.getName() : "").append(" prio: ").append(priority).append(" boost:").append(boost);
		return s.toString();
	}

}
