package shared.onyx.web.dto;

/**
 * A POI or a cluster of POIs as the POI server returns it. The JSON reader fills the fields by
 * name.
 */
public class PoiDto {
    private String id;
    private String name;
    private int category;
    private double latitude;
    private double longitude;
    /** True when this entry stands for several nearby POIs; childCount tells how many. */
    private boolean cluster;
    private int childCount;
    /** Further key/value pairs of the POI (address, phone, ...), or null. */
    private PropertyEntry[] properties;

    /**
     * One key/value pair of a POI's properties.
     */
    public static class PropertyEntry {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitue() {
        return longitude;
    }

    public boolean isCluster() {
        return cluster;
    }

    public int getChildCount() {
        return childCount;
    }

    public PropertyEntry[] getProperties() {
        return properties;
    }
}
