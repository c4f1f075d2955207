package app.poi;

import app.geo2.Coordinate;
import app.geo2.GridMath;
import app.poi2.PoiCatalog;
import app.poi3.PoiSession;
import app.serial.JsonObject;

import java.util.HashSet;
import java.util.UUID;

/**
 * Common state of everything the POI store keeps in tPointIndex: identity, parent cluster, the
 * grid cell index per cluster level, type, category, name, the JSON properties and the data
 * source. Each persistent part has its own change flag, so that PointIndexStore writes only the
 * columns that changed.
 */
public abstract class MapObject {

	/**
	 * What a map object stands for. The code is the value of the Type column: stored points and
	 * clusters use 1 and 2; the other kinds only live in memory.
	 */
	public enum FeatureType {
		/** A POI made in memory (track point, waypoint, search result); clustered on screen. */
		POI(1),
		CLUSTER(2),
		/** A POI that is folded into a nearby POI instead of being clustered. */
		CHILD(3),
		/** A point read from the current POI database, already clustered there. */
		POINT(1),
		/** Ends the part of a POI list that is searched for nearby points. */
		SEPARATOR(4),
		/** Ends the part of a POI list that is searched for a selection. */
		TERMINATOR(5),
		TRACK(6);

		public final int code;

		FeatureType(final int code) {
			this.code = code;
		}

		/**
		 * Reads a Type column of the current schema: code 1 is a POINT. Returns null for an
		 * unknown code.
		 */
		public static FeatureType fromCode(final int code) {
			if (code == POINT.code) {
				return POINT;
			}
			return find(code);
		}

		/**
		 * Reads a Type column of the first schema (PoiLoader): code 1 is a POI. Returns null for
		 * an unknown code.
		 */
		public static FeatureType fromValue(final int code) {
			if (code == POI.code) {
				return POI;
			}
			return find(code);
		}

		private static FeatureType find(final int code) {
			for (final FeatureType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Where a point came from; the code is the value of the DataSource column.
	 */
	public enum FeatureOrigin {
		DEFAULT(0),
		DATABASE(1);

		public final int code;

		FeatureOrigin(final int code) {
			this.code = code;
		}

		/**
		 * Unknown codes, including the 0 of an empty column, give DEFAULT.
		 */
		public static FeatureOrigin fromCode(final int code) {
			for (final FeatureOrigin origin : values()) {
				if (origin.code == code) {
					return origin;
				}
			}
			return DEFAULT;
		}
	}

	private UUID id;

	private UUID parentId;

	/**
	 * The grid cell index per cluster level (GridMath.cellIndex), from level 0 to
	 * GridMath.maxLevel(). A negative value means the object is not shown at that level, because
	 * it is merged into a cluster there or the cluster does not exist there yet.
	 */
	private long[] levelMask;

	private FeatureType type;

	private int category;

	private String name;

	private String title;

	/** The number of POIs this object stands for: 1 for a point, the total for a cluster. */
	private int size;

	protected HashSet<UUID> childIds;

	private FeatureOrigin origin;

	private String dataSourceId;

	/** The Properties column as read; parsed into properties on first use. */
	private String propertiesText;

	private JsonObject properties;

	private PoiSession source;

	private int priority;

	private double score;

	private boolean saved;

	private boolean loaded;

	private boolean nameChanged;

	private boolean typeChanged;

	private boolean parentChanged;

	private boolean propertiesChanged;

	private boolean dataSourceChanged;

	private boolean levelsChanged;

	/**
	 * A new object: a fresh id, shown at no level yet, not saved, and flagged so that the first
	 * write stores every column.
	 */
	protected MapObject() {
		this.id = UUID.randomUUID();
		this.levelMask = newLevelMask();
		this.size = 1;
		this.origin = FeatureOrigin.DEFAULT;
		setFlagged(true);
	}

	/**
	 * An object read from the store. levelMask may hold fewer levels than the grid (older
	 * schemas) or be null (compact reads); missing levels count as not shown. properties is the
	 * JSON text of the Properties column.
	 */
	protected MapObject(final UUID id, final UUID parentId, final long[] levelMask, final FeatureType type,
			final int category, final String name, final String properties, final int size,
			final HashSet<UUID> childIds, final FeatureOrigin origin, final String dataSourceId) {
		this.id = id;
		this.parentId = parentId;
		this.levelMask = newLevelMask();
		copyLevels(levelMask);
		this.type = type;
		this.category = category;
		this.name = name;
		this.propertiesText = properties;
		this.size = size;
		this.childIds = childIds;
		this.origin = origin;
		this.dataSourceId = dataSourceId;
	}

	private static long[] newLevelMask() {
		final long[] ret = new long[GridMath.maxLevel() + 1];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = -1;
		}
		return ret;
	}

	private void copyLevels(final long[] values) {
		if (values != null) {
			System.arraycopy(values, 0, levelMask, 0, Math.min(values.length, levelMask.length));
		}
	}

	public UUID getId() {
		return id;
	}

	public void setId(final UUID id) {
		this.id = id;
	}

	public UUID getParentId() {
		return parentId;
	}

	public void setParentId(final UUID parentId) {
		this.parentId = parentId;
		parentChanged = true;
	}

	/**
	 * True while the object belongs to a cluster.
	 */
	public boolean isClustered() {
		return parentId != null;
	}

	public FeatureType getType() {
		return type;
	}

	public void setType(final FeatureType type) {
		this.type = type;
		typeChanged = true;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(final int category) {
		this.category = category;
		typeChanged = true;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
		nameChanged = true;
	}

	/**
	 * The label lists show: the title when one was set, else the name (the store keeps no title).
	 */
	public String getTitle() {
		return title != null ? title : name;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * The icon file of the category, or null for a category the catalog does not know.
	 */
	public String getDisplayName() {
		final PoiCatalog.PoiType poiType = PoiCatalog.getInstance().findById(category);
		return poiType != null ? poiType.getIconFile() : null;
	}

	public int getSize() {
		return size;
	}

	public void setChildCount(final int size) {
		this.size = size;
		typeChanged = true;
	}

	public void addSize(final int delta) {
		this.size += delta;
		typeChanged = true;
	}

	/**
	 * The number of direct children whose ids are known.
	 */
	public int getChildCount() {
		return childIds != null ? childIds.size() : 0;
	}

	public void setChildIds(final HashSet<UUID> childIds) {
		this.childIds = childIds;
	}

	public void addChildId(final UUID childId) {
		if (childIds == null) {
			childIds = new HashSet<UUID>();
		}
		if (childIds.add(childId)) {
			typeChanged = true;
		}
	}

	public void removeChildId(final UUID childId) {
		if (childIds != null && childIds.remove(childId)) {
			typeChanged = true;
		}
	}

	public FeatureOrigin getOrigin() {
		return origin;
	}

	public void setOrigin(final FeatureOrigin origin) {
		this.origin = origin;
		dataSourceChanged = true;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(final String dataSourceId) {
		this.dataSourceId = dataSourceId;
		dataSourceChanged = true;
	}

	/**
	 * The properties as a JSON object, parsed from the stored text on first use. Text that is not
	 * a JSON object gives an empty object.
	 */
	public JsonObject getProperties() {
		if (properties == null) {
			JsonObject parsed = null;
			if (propertiesText != null && propertiesText.trim().length() > 0) {
				try {
					parsed = new JsonObject(propertiesText);
				} catch (final IllegalArgumentException e) {
					parsed = null;
				}
			}
			properties = parsed != null ? parsed : new JsonObject();
		}
		return properties;
	}

	/**
	 * The properties as JSON text, as stored in the Properties column.
	 */
	public String details() {
		return properties != null ? properties.toString() : propertiesText;
	}

	/**
	 * Replaces the properties with the given JSON text.
	 */
	public void setDetails(final String properties) {
		this.propertiesText = properties;
		this.properties = null;
		propertiesChanged = true;
	}

	public PoiSession getSource() {
		return source;
	}

	public void bindSession(final PoiSession session) {
		this.source = session;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(final int priority) {
		this.priority = priority;
	}

	public double getScore() {
		return score;
	}

	public void setScore(final double score) {
		this.score = score;
	}

	/**
	 * The grid cell index at the level, or -1 when the object is not shown there.
	 */
	public long getLevelMask(final int level) {
		return level >= 0 && level < levelMask.length ? levelMask[level] : -1;
	}

	public void setClusterIndexes(final long[] values) {
		copyLevels(values);
		levelsChanged = true;
	}

	/**
	 * Shows the object at the level, in the grid cell of the coordinate.
	 */
	public void updateLevel(final int level, final Coordinate coordinate) {
		levelMask[level] = GridMath.cellIndex(level, coordinate.getLatitude(), coordinate.getLongitude());
		levelsChanged = true;
	}

	/**
	 * Hides the object from the level upwards, where a cluster stands for it.
	 */
	public void setMergedAt(final int level) {
		for (int i = Math.max(level, 0); i < levelMask.length; i++) {
			levelMask[i] = -1;
		}
		levelsChanged = true;
	}

	/**
	 * The lowest level at which the object is shown, or -1 when it is shown at none.
	 */
	public int getFirstVisibleLevel() {
		for (int i = 0; i < levelMask.length; i++) {
			if (levelMask[i] >= 0) {
				return i;
			}
		}
		return -1;
	}

	public boolean isLevelsChanged() {
		return levelsChanged;
	}

	public boolean isNameChanged() {
		return nameChanged;
	}

	public boolean isTypeChanged() {
		return typeChanged;
	}

	public boolean isParentChanged() {
		return parentChanged;
	}

	public boolean isDataSourceChanged() {
		return dataSourceChanged;
	}

	/**
	 * True when the properties were replaced, or when the parsed object no longer gives the text
	 * that was read.
	 */
	public boolean isPropertiesChanged() {
		if (propertiesChanged) {
			return true;
		}
		if (properties == null) {
			return false;
		}
		final String text = properties.toString();
		return propertiesText == null ? !"{}".equals(text) : !text.equals(propertiesText);
	}

	/**
	 * True when any part has changed since the last write.
	 */
	public boolean isMarked() {
		return nameChanged || typeChanged || parentChanged || propertiesChanged || dataSourceChanged || levelsChanged
				|| isPropertiesChanged();
	}

	/**
	 * Sets or clears every change flag. Clearing takes the current properties as the written
	 * ones.
	 */
	public void setFlagged(final boolean flagged) {
		nameChanged = flagged;
		typeChanged = flagged;
		parentChanged = flagged;
		propertiesChanged = flagged;
		dataSourceChanged = flagged;
		levelsChanged = flagged;
		if (!flagged && properties != null) {
			propertiesText = properties.toString();
		}
	}

	/**
	 * True until the object has been stored.
	 */
	public boolean isNew() {
		return !saved;
	}

	public void setSaved(final boolean saved) {
		this.saved = saved;
	}

	public void setLoaded(final boolean loaded) {
		this.loaded = loaded;
	}
}
