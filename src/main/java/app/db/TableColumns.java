/*
 * Sixteen-column POI row layout with five cluster index columns, its names and SQL types paired by
 * index; PoiLoader selects COLUMN_NAMES and reads each row by these positions.
 */
package app.db;

public final class TableColumns {
    public static final String[] COLUMN_NAMES = new String[]{"ID", "ClusterIndex0", "ClusterIndex1", "ClusterIndex2", "ClusterIndex3", "ClusterIndex4", "Latitude", "Longitude", "Altitude", "Type", "Category", "Name", "ParentID", "ChildCount", "ChildIds", "Properties",};
    public static final String[] COLUMN_TYPES = new String[]{"TEXT PRIMARY KEY", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "REAL", "REAL", "REAL", "INTEGER", "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER", "TEXT",};
    /**
     * COLUMN_NAMES without ID, so each entry sits one place lower.
     */
    public static final String[] COLUMN_NAMES_NO_ID = new String[]{"ClusterIndex0", "ClusterIndex1", "ClusterIndex2", "ClusterIndex3", "ClusterIndex4", "Latitude", "Longitude", "Altitude", "Type", "Category", "Name", "ParentID", "ChildCount", "ChildIds", "Properties",};
    /**
     * COLUMN_NAMES without ChildIds, which was at 14; Properties moves from 15 to 14.
     */
    public static final String[] COLUMN_NAMES_NO_CHILD_IDS = new String[]{"ID", "ClusterIndex0", "ClusterIndex1", "ClusterIndex2", "ClusterIndex3", "ClusterIndex4", "Latitude", "Longitude", "Altitude", "Type", "Category", "Name", "ParentID", "ChildCount", "Properties"};
}
