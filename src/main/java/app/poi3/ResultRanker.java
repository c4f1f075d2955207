/*
 * Scores each search result from its category priority, how its name matches the phrase, and its
 * distance from an optional reference point. It then returns those with a non-negative score,
 * highest first. Objects that are not Poi get score 0.
 */
package app.poi3;

import app.core.Comparison;
import app.core.ObjectList;
import app.geo2.Coordinate;
import app.poi.MapObject;
import app.poi.Poi;

/**
 * Ranks the search results.
 */
public class ResultRanker  {

	
	/**
	 * Distance stays 0 when no reference coordinate is given, so the distance term then adds the
	 * full 10.
	 */
	private void applyScore(MapObject o, Coordinate c, String phrase) {
		double d = 0;
		if (o instanceof Poi) {
			CategoryPriority prio = CategoryPriorityTable.INSTANCE.getPriorityOf(o);
			if (c != null) {
				Poi p = (Poi) o;
				d = p.getLocation().getCoordinate().greatCircleDistance(c);
			}
			double score = computeScore(o, phrase, prio, d);
			o.setScore(score);
		} else {
			o.setScore(0);
		}
	}

	/**
	 * Bonuses grow by powers of ten, and each boosted bonus is added on top of the plain one. For
	 * example, a boosted type with priority 18 whose name starts with the phrase, at distance 0,
	 * scores 10 + 8,200 + 10,000 + 10,000,000 + 100,000 + 100,000,000 = 110,118,210. An unboosted
	 * exact match with priority 20 gets only 1,118,010. The distance term loses 10 per 6,371,000
	 * distance units, the Earth's radius in metres.
	 */
	private double computeScore(MapObject o, String phrase, CategoryPriority prio, double distance) {
		phrase = phrase.toLowerCase();
		
		String name = "";
		if (o.getName() != null) {
			name = o.getName().toLowerCase();
		}
		
		boolean phraseMatch = name.equals(phrase);
		boolean phraseStartMatch = phraseMatch || name.startsWith(phrase);
		boolean phraseContains = phraseStartMatch || name.contains(phrase);

		double score = (10 - distance / 6371000 * 10);
		score += (100 - prio.getPriority()) * 100;
		score += phraseContains ? 10000 : 0;
		score += (phraseContains && prio.isBoost()) ? 10000000 : 0;
		score += phraseStartMatch ? 100000 : 0;
		score += (phraseStartMatch && prio.isBoost()) ? 100000000 : 0;
		score += phraseMatch ? 1000000 : 0;
		score += (phraseMatch && prio.isBoost()) ? 1000000000 : 0;

		return score;
	}

	/**
	 * Sets a score on every object in the input list, then returns a new list of those scoring at
	 * least 0, sorted by descending score; null input gives an empty list.
	 */
	ObjectList<MapObject> rank(ObjectList<MapObject> list, Coordinate c, String phrase) {
		ObjectList<MapObject> rank = new ObjectList<>();
		if (list != null) {

			for (MapObject item : list) {
				applyScore(item, c, phrase);
			}

			for (MapObject item : list) {
				if (item.getScore() >= 0) {					
					rank.add(item);
				}
			}

			rank.sort(new ScoreComparator());
		}
		return rank;
	}

	/**
	 * Orders by descending score.
	 */
	public static class ScoreComparator implements Comparison {

		@Override
		public int compare(Object o1, Object o2) {
			double s1 = ((MapObject) o1).getScore();
			double s2 = ((MapObject) o2).getScore();
			return Double.compare(s2, s1);
		}
	}

	/**
	 * Sorts in descending priority order.
	 */
	public static class PriorityComparator implements Comparison {

		@Override
		public int compare(Object o1, Object o2) {
			int p1 = ((MapObject) o1).getPriority();
			int p2 = ((MapObject) o2).getPriority();
			return Integer.compare(p2, p1);
		}
	}

}
