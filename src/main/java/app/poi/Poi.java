/*
 * Models a point of interest on the map, with a location, a free note, attached data, actions and
 * separate visible and hidden flags. Address, phone, URL and image path are read from the
 * inherited property bag. Setting a location recomputes its placement on every grid level and sets
 * the local flag. Whether two POIs are nearby depends on both great-circle distance and name
 * similarity, checked against an ordered threshold table. For named waypoints, navigation details
 * are built on first use and then supply the title and display name.
 */
package app.poi;

import app.core.NameMatcher;
import app.geo2.Coordinate;
import app.geo2.GridMath;
import app.navigation.NavFactory;
import app.navigation.NavPoint;
import app.poi2.PoiCatalog;
import navcommand.NavCommand;

import java.util.HashSet;
import java.util.UUID;

/**
 * An object for visual representation of POIs on the map. For named waypoints it may carry navigation details. It
 * can operate standalone or as a member of a PoiCluster which represents a set of nearby POIs.
 */

public class Poi extends MapObject {

	/**
	 * Ordered from tight to loose: a pair counts as nearby if it is closer than the distance and
	 * its name similarity reaches the minimum. For example, 15 units apart needs a similarity of
	 * at least 0.6.
	 */
	static Threshold thresholds[] = { new Threshold(10.0, 0.4), new Threshold(20.0, 0.6), new Threshold(50.0, 1.0) };

	/**
	 * Pairs a distance limit with the minimum name similarity that must hold within it; both
	 * fields are public and mutable.
	 */
	public static class Threshold {
		public double distance;
		public double similarity;

		public Threshold(double distance, double similarity) {
			this.distance = distance;
			this.similarity = similarity;
		}
	}

	/**
	 * Protected so PoiCluster's setLocation override can assign it directly without the per-level
	 * update done here.
	 */
	protected PoiLocation location;

	/**
	 * Set to true by every setLocation call and cleared only through setFlagged(false); isMarked
	 * combines it with the superclass state.
	 */
	protected boolean flagged;

	/**
	 * Independent of hidden: isVisible and isInvisible read this flag, while isShown reads hidden.
	 */
	private boolean visible;

	private boolean hidden;

	/**
	 * Either built on first use by getDetails for named waypoints, or replaced by setDetails.
	 */
	private NavFactory details;

	private String note;

	private Object data;

	private PoiAction[] actions;

	public Poi() {
		setType(FeatureType.POI);
	}

	/**
	 * Stores the location as given, without the per-level updates that setLocation performs, so
	 * the local flag stays false.
	 */
	public Poi(final UUID id, final UUID parentId, final long[] levelMask, final FeatureType type,
			final int category, final String name, final String title, final int size,
			final HashSet<UUID> childIds, final PoiLocation location, final FeatureOrigin origin, final String folder) {
		super(id, parentId, levelMask, type, category, name, title, size, childIds, origin, folder);
		this.location = location;
	}

	public Poi(final UUID id, final UUID parentId, final long[] levelMask, final FeatureType type,
			final int category, final String name, final String title, final PoiLocation location,
			final FeatureOrigin origin, final String folder) {
		// Delegates with a size of 1 and no child ids.
		this(id, parentId, levelMask, type, category, name, title, 1, null, location, origin, folder);
	}

	/**
	 * The location goes through setLocation, so the level placement is computed and the flag is
	 * set before the name and category are assigned.
	 */
	public Poi(final String name, final int category, final PoiLocation location) {
		this();
		setLocation(location);
		setName(name);
		setCategory(category);
	}

	public Poi(final String name, final int category, final Coordinate coordinate) {
		this(name, category, new PoiLocation(coordinate));
	}

	/**
	 * Skips null or blank items, and writes the separator only between two items, so the result
	 * never starts with a separator.
	 */
	private static void appendPart(final StringBuilder sb, final String separator, final String item) {
		if (item != null && item.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(item);
		}
	}

	/**
	 * Prefixes level spaces; a level of zero or below returns s unchanged.
	 */
	public static String indent(final String s, final int level) {
		final StringBuilder ret = new StringBuilder();
		for (int i = 0; i < level; i++) {
			ret.append(' ');
		}
		ret.append(s);
		return ret.toString();
	}

	public boolean isShown() {
		return !isHidden();
	}

	public boolean isLandmark() {
		final PoiCatalog cat = PoiCatalog.getInstance();
		return getCategory() == cat.landmark.getId();
	}

	/**
	 * Does nothing when the POI has no location.
	 */
	public void refreshAt(final int level) {
		if (getLocation() != null) {
			updateLevel(level, getLocation().getCoordinate());
		}
	}

	/**
	 * With country C, postcode P, city T, street S and house number N, this gives "C-P T\nS N". If
	 * the country is missing, the postcode starts the string with no leading "-".
	 */
	public String getAddress() {
		final StringBuilder ret = new StringBuilder();
		appendPart(ret, " ", getProperties().getString("addr:country"));
		appendPart(ret, "-", getProperties().getString("addr:postcode"));
		appendPart(ret, " ", getProperties().getString("addr:city"));
		appendPart(ret, "\n", getProperties().getString("addr:street"));
		appendPart(ret, " ", getProperties().getString("addr:housenumber"));
		return ret.toString();
	}

	public String getNote() {
		return note;
	}

	/**
	 * The name of the POI's category, shown under its title in lists; empty for a category the
	 * catalog does not know.
	 */
	public String getSubtitle() {
		final PoiCatalog.PoiType poiType = PoiCatalog.getInstance().findById(getCategory());
		return poiType != null ? poiType.getName() : "";
	}

	public String getImagePath() {
		return getProperties().getString("imagepath");
	}

	@Override
	public boolean isMarked() {
		return flagged || super.isMarked();
	}

	public Object getData() {
		return data;
	}

	public NavFactory getDetails() {
		// Details are built and cached only for the named-waypoint category; for other categories
		// this returns whatever setDetails stored, possibly null.
		if (getCategory() == PoiCatalog.getInstance().waypointNamed.getId() && this.details == null) {
			this.details = NavCommand.fromPoi(this);
		}
		return details;
	}

	public String getPhone() {
		return getProperties().getString("phone");
	}

	@Override
	public void setFlagged(final boolean flagged) {
		super.setFlagged(flagged);
		if (!flagged) {
			this.flagged = flagged;
		}
	}

	public PoiAction[] getActions() {
		return actions;
	}

	public PoiLocation getLocation() {
		return location;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getUrl() {
		// Falls back to the "website" property when "url" is missing or empty.
		String ret = getProperties().getString("url");
		if (ret == null || ret.length() == 0) {
			ret = getProperties().getString("website");
		}
		return ret;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public boolean isNearby(final Poi other) {
		return isNearbyWithin(other, thresholds);
	}

	/**
	 * Both POIs must have a location. Exact name equality short-circuits to a similarity of 1.0;
	 * otherwise NameMatcher decides.
	 */
	public boolean isNearbyWithin(final Poi other, final Poi.Threshold[] thresholds) {
		final double distance = getLocation().getCoordinate().greatCircleDistance(other.getLocation().getCoordinate());
		// identical names count as fully similar, except names starting with "{o"
		final double similarity = getName() != null && other.getName() != null && !getName().startsWith("{o")
				&& getName().length() == other.getName().length() && getName().equals(other.getName())
				? 1.0 : NameMatcher.similarity(getName(), other.getName());
		// Any single threshold is enough. Example: 15 apart with similarity 0.5 fails 10/0.4 on
		// distance, 20/0.6 on similarity and 50/1.0 on similarity, so the result is false.
		for (final Poi.Threshold threshold : thresholds) {
			if (distance < threshold.distance && similarity >= threshold.similarity) {
				return true;
			}
		}
		return false;
	}

	public boolean isInvisible() {
		return !isVisible();
	}

	public void dump() {
		dumpIndented(0);
	}

	protected void dumpIndented(final int indentation) {
		// Each indentation level adds three spaces.
		System.out.println(indent(toString(), indentation * 3));
	}

	@Override
	public String getDisplayName() {
		// For named waypoints, the description of the details' root point takes precedence when
		// one exists.
		if (getCategory() == PoiCatalog.getInstance().waypointNamed.getId()) {
			final NavFactory factory = getDetails();
			if (factory != null && factory.getRootPoint() != null) {
				return factory.getRootPoint().getDescription();
			}
		}
		return super.getDisplayName();
	}

	public void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("POI [");
		sb.append("name:");
		sb.append(getName());
		sb.append(", position:");
		// Reads the location directly, so it needs a location to be set.
		sb.append(this.location.getCoordinate().getLatitude());
		sb.append(", ");
		sb.append(this.location.getCoordinate().getLongitude());
		sb.append(", ");
		sb.append(this.location.getCoordinate().getAltitude());
		sb.append("m, cluster level visibility: ");
		// A level from 0 to 8 is listed when its mask is non-negative.
		sb.append(getLevelMask(0) >= 0 ? "0 " : "");
		sb.append(getLevelMask(1) >= 0 ? "1 " : "");
		sb.append(getLevelMask(2) >= 0 ? "2 " : "");
		sb.append(getLevelMask(3) >= 0 ? "3 " : "");
		sb.append(getLevelMask(4) >= 0 ? "4 " : "");
		sb.append(getLevelMask(5) >= 0 ? "5 " : "");
		sb.append(getLevelMask(6) >= 0 ? "6 " : "");
		sb.append(getLevelMask(7) >= 0 ? "7 " : "");
		sb.append(getLevelMask(8) >= 0 ? "8 " : "");
		sb.append(", UUID: ");
		sb.append(getId());
		sb.append(", parentId: ");
		sb.append(getParentId());
		sb.append("]");
		return sb.toString();
	}

	public void setImagePath(final String imagePath) {
		getProperties().putValue("imagepath", imagePath);
	}

	public void setData(final Object data) {
		this.data = data;
	}

	@Override
	public int getPriority() {
		final PoiCatalog cat = PoiCatalog.getInstance();
		// Peaks and huts rank by altitude truncated to an int, so 2962.7 becomes 2962. This needs
		// a location.
		return (getCategory() == cat.peak.getId() || getCategory() == cat.hut.getId()) ? (int) getLocation().getCoordinate().getAltitude() : super.getPriority();
	}

	public void setDetails(final NavPoint details) {
		// Wraps the point in a NavCommand tied to this POI, replacing any cached details.
		this.details = new NavCommand(details, this);
	}

	public void setActions(final PoiAction[] actions) {
		this.actions = actions;
	}

	public void setLocation(final PoiLocation location) {
		this.location = location;
		if (this.location != null) {
			// Updates every level from 0 to maxLevel inclusive; the cluster override stops at the
			// first negative mask.
			for (int level = 0; level <= GridMath.maxLevel(); level++) {
				updateLevel(level, this.location.getCoordinate());
			}
		}
		this.flagged = true;
	}

	@Override
	public String getTitle() {
		// When the stored title is null or empty, the title of the details' root point is used
		// instead. Calling getDetails here may create and cache details for a named waypoint.
		String ret = super.getTitle();
		if (ret == null || ret.length() == 0) {
			final NavFactory factory = getDetails();
			if (factory != null && factory.getRootPoint() != null) {
				// Like getDisplayName, this skips details that have no root point.
				ret = factory.getRootPoint().getTitle();
			}
		}
		return ret;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}
}
