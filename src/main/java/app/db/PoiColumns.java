/*
 * Defines column names and SQL types for POI tables as parallel arrays, where entry i of a types
 * array is the type of entry i of the matching names array. The full set of 25 columns narrows to
 * a 23-column base set by dropping the two trailing columns. The base set in turn yields two
 * 22-column name lists, one without the ID key and one without ChildIds, which come with no types
 * array of their own. Nested classes add a 15-column filter list and an 8-column simple layout.
 */
package app.db;

public final class PoiColumns {
    /**
     * Ten ClusterIndex columns sit at 1 through 10, coordinates at 11 through 13, and Modified and
     * Synchronized at the end, at 23 and 24.
     */
    public static final String[] ALL_COLUMN_NAMES;
    /**
     * Indexed like ALL_COLUMN_NAMES; the key is the only TEXT PRIMARY KEY, and the three
     * coordinate columns are the only REAL ones.
     */
    public static final String[] ALL_COLUMN_TYPES;
    /**
     * Identical to the first 23 entries of ALL_COLUMN_NAMES, so positions 0 to 22 mean the same
     * column in both arrays.
     */
    public static final String[] BASE_COLUMN_NAMES;
    /**
     * Equal to the first 23 entries of ALL_COLUMN_TYPES, so either types array serves for the base
     * names.
     */
    public static final String[] BASE_COLUMN_TYPES;
    /**
     * Every entry sits one place lower than in BASE_COLUMN_NAMES: Latitude is at 10 here and at 11
     * there, so its type is BASE_COLUMN_TYPES[11], the index plus one.
     */
    public static final String[] NO_ID_COLUMN_NAMES;
    /**
     * The first 22 base names in the same order, so BASE_COLUMN_TYPES[i] gives the type of entry i
     * here; only ChildIds, base index 22, is left out.
     */
    public static final String[] NO_CHILD_IDS_COLUMN_NAMES;

    static {
        // The array length and the assignments must change together, since a slot left unassigned
        // stays null.
        String[] allNames = new String[25];
        allNames[0] = "ID";
        allNames[1] = "ClusterIndex0";
        allNames[2] = "ClusterIndex1";
        allNames[3] = "ClusterIndex2";
        allNames[4] = "ClusterIndex3";
        allNames[5] = "ClusterIndex4";
        allNames[6] = "ClusterIndex5";
        allNames[7] = "ClusterIndex6";
        allNames[8] = "ClusterIndex7";
        allNames[9] = "ClusterIndex8";
        allNames[10] = "ClusterIndex9";
        allNames[11] = "Latitude";
        allNames[12] = "Longitude";
        allNames[13] = "Altitude";
        allNames[14] = "Type";
        allNames[15] = "Category";
        allNames[16] = "Name";
        allNames[17] = "ParentID";
        allNames[18] = "ChildCount";
        allNames[19] = "Properties";
        allNames[20] = "DataSource";
        allNames[21] = "DataSourceId";
        allNames[22] = "ChildIds";
        allNames[23] = "Modified";
        allNames[24] = "Synchronized";
        ALL_COLUMN_NAMES = allNames;
        // The INTEGER types for ClusterIndex0 to ClusterIndex9 sit at the same indices 1 to 10 as
        // their names.
        String[] allTypes = new String[25];
        allTypes[0] = "TEXT PRIMARY KEY";
        allTypes[1] = "INTEGER";
        allTypes[2] = "INTEGER";
        allTypes[3] = "INTEGER";
        allTypes[4] = "INTEGER";
        allTypes[5] = "INTEGER";
        allTypes[6] = "INTEGER";
        allTypes[7] = "INTEGER";
        allTypes[8] = "INTEGER";
        allTypes[9] = "INTEGER";
        allTypes[10] = "INTEGER";
        allTypes[11] = "REAL";
        allTypes[12] = "REAL";
        allTypes[13] = "REAL";
        allTypes[14] = "INTEGER";
        allTypes[15] = "INTEGER";
        allTypes[16] = "TEXT";
        allTypes[17] = "TEXT";
        allTypes[18] = "INTEGER";
        allTypes[19] = "TEXT";
        allTypes[20] = "INTEGER";
        allTypes[21] = "TEXT";
        allTypes[22] = "INTEGER";
        allTypes[23] = "INTEGER";
        allTypes[24] = "INTEGER";
        ALL_COLUMN_TYPES = allTypes;
        // Built as its own array rather than taken from allNames, so editing one list does not
        // change the other; the two have to be kept in step by hand.
        String[] baseNames = new String[23];
        baseNames[0] = "ID";
        baseNames[1] = "ClusterIndex0";
        baseNames[2] = "ClusterIndex1";
        baseNames[3] = "ClusterIndex2";
        baseNames[4] = "ClusterIndex3";
        baseNames[5] = "ClusterIndex4";
        baseNames[6] = "ClusterIndex5";
        baseNames[7] = "ClusterIndex6";
        baseNames[8] = "ClusterIndex7";
        baseNames[9] = "ClusterIndex8";
        baseNames[10] = "ClusterIndex9";
        baseNames[11] = "Latitude";
        baseNames[12] = "Longitude";
        baseNames[13] = "Altitude";
        baseNames[14] = "Type";
        baseNames[15] = "Category";
        baseNames[16] = "Name";
        baseNames[17] = "ParentID";
        baseNames[18] = "ChildCount";
        baseNames[19] = "Properties";
        baseNames[20] = "DataSource";
        baseNames[21] = "DataSourceId";
        baseNames[22] = "ChildIds";
        BASE_COLUMN_NAMES = baseNames;
        String[] baseTypes = new String[23];
        baseTypes[0] = "TEXT PRIMARY KEY";
        baseTypes[1] = "INTEGER";
        baseTypes[2] = "INTEGER";
        baseTypes[3] = "INTEGER";
        baseTypes[4] = "INTEGER";
        baseTypes[5] = "INTEGER";
        baseTypes[6] = "INTEGER";
        baseTypes[7] = "INTEGER";
        baseTypes[8] = "INTEGER";
        baseTypes[9] = "INTEGER";
        baseTypes[10] = "INTEGER";
        baseTypes[11] = "REAL";
        baseTypes[12] = "REAL";
        baseTypes[13] = "REAL";
        baseTypes[14] = "INTEGER";
        baseTypes[15] = "INTEGER";
        baseTypes[16] = "TEXT";
        baseTypes[17] = "TEXT";
        baseTypes[18] = "INTEGER";
        baseTypes[19] = "TEXT";
        baseTypes[20] = "INTEGER";
        baseTypes[21] = "TEXT";
        baseTypes[22] = "INTEGER";
        BASE_COLUMN_TYPES = baseTypes;
        // Positions 0 to 21 here hold base names 1 to 22.
        String[] noIdNames = new String[22];
        noIdNames[0] = "ClusterIndex0";
        noIdNames[1] = "ClusterIndex1";
        noIdNames[2] = "ClusterIndex2";
        noIdNames[3] = "ClusterIndex3";
        noIdNames[4] = "ClusterIndex4";
        noIdNames[5] = "ClusterIndex5";
        noIdNames[6] = "ClusterIndex6";
        noIdNames[7] = "ClusterIndex7";
        noIdNames[8] = "ClusterIndex8";
        noIdNames[9] = "ClusterIndex9";
        noIdNames[10] = "Latitude";
        noIdNames[11] = "Longitude";
        noIdNames[12] = "Altitude";
        noIdNames[13] = "Type";
        noIdNames[14] = "Category";
        noIdNames[15] = "Name";
        noIdNames[16] = "ParentID";
        noIdNames[17] = "ChildCount";
        noIdNames[18] = "Properties";
        noIdNames[19] = "DataSource";
        noIdNames[20] = "DataSourceId";
        noIdNames[21] = "ChildIds";
        NO_ID_COLUMN_NAMES = noIdNames;
        // Stops just before ChildIds.
        String[] noChildIdsNames = new String[22];
        noChildIdsNames[0] = "ID";
        noChildIdsNames[1] = "ClusterIndex0";
        noChildIdsNames[2] = "ClusterIndex1";
        noChildIdsNames[3] = "ClusterIndex2";
        noChildIdsNames[4] = "ClusterIndex3";
        noChildIdsNames[5] = "ClusterIndex4";
        noChildIdsNames[6] = "ClusterIndex5";
        noChildIdsNames[7] = "ClusterIndex6";
        noChildIdsNames[8] = "ClusterIndex7";
        noChildIdsNames[9] = "ClusterIndex8";
        noChildIdsNames[10] = "ClusterIndex9";
        noChildIdsNames[11] = "Latitude";
        noChildIdsNames[12] = "Longitude";
        noChildIdsNames[13] = "Altitude";
        noChildIdsNames[14] = "Type";
        noChildIdsNames[15] = "Category";
        noChildIdsNames[16] = "Name";
        noChildIdsNames[17] = "ParentID";
        noChildIdsNames[18] = "ChildCount";
        noChildIdsNames[19] = "Properties";
        noChildIdsNames[20] = "DataSource";
        noChildIdsNames[21] = "DataSourceId";
        NO_CHILD_IDS_COLUMN_NAMES = noChildIdsNames;
    }

    /**
     * Lists the ten cluster index columns and then five link and source columns, in the order of
     * the full layout; no coordinates, names or types are included, and no types array goes with
     * it.
     */
    public static final class ClusterFilterColumns {
        public static final String[] CLUSTER_FILTER_COLUMNS;

        static {
            String[] names = new String[15];
            names[0] = "ClusterIndex0";
            names[1] = "ClusterIndex1";
            names[2] = "ClusterIndex2";
            names[3] = "ClusterIndex3";
            names[4] = "ClusterIndex4";
            names[5] = "ClusterIndex5";
            names[6] = "ClusterIndex6";
            names[7] = "ClusterIndex7";
            names[8] = "ClusterIndex8";
            names[9] = "ClusterIndex9";
            names[10] = "ParentID";
            names[11] = "Properties";
            names[12] = "DataSource";
            names[13] = "DataSourceId";
            names[14] = "ChildIds";
            CLUSTER_FILTER_COLUMNS = names;
        }
    }

    /**
     * Eight-column subset without cluster indices, parent or source links; its types array follows
     * the same index pairing, with ID still the TEXT PRIMARY KEY.
     */
    public static final class SimpleColumns {
        public static final String[] SIMPLE_COLUMN_NAMES;
        public static final String[] SIMPLE_COLUMN_TYPES;

        static {
            // ChildCount at 7 pairs with INTEGER at types[7].
            String[] names = new String[8];
            names[0] = "ID";
            names[1] = "Latitude";
            names[2] = "Longitude";
            names[3] = "Altitude";
            names[4] = "Type";
            names[5] = "Category";
            names[6] = "Name";
            names[7] = "ChildCount";
            SIMPLE_COLUMN_NAMES = names;
            String[] types = new String[8];
            types[0] = "TEXT PRIMARY KEY";
            types[1] = "REAL";
            types[2] = "REAL";
            types[3] = "REAL";
            types[4] = "INTEGER";
            types[5] = "INTEGER";
            types[6] = "TEXT";
            types[7] = "INTEGER";
            SIMPLE_COLUMN_TYPES = types;
        }
    }
}
