package shared.onyx.web.dto;

import app.core.CollectionUtils;
import app.core.ObjectList;
import app.geo2.BoundingBox;

/**
 * Request to the POI server: either a text search, or the POIs of some categories inside a box at
 * one cluster level. The fields are public so that the JSON serializer sends them.
 */
public class PoiSearchDto {
    public String searchTerm;
    public int clusterlevel;
    /** The box's edges in degrees: X is longitude and Y is latitude, as in BoundingBox. */
    public double minX;
    public double minY;
    public double maxX;
    public double maxY;
    public int[] categories = new int[0];

    public PoiSearchDto(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public PoiSearchDto(int clusterLevel, BoundingBox boundingBox, ObjectList<Integer> categories) {
        this.clusterlevel = clusterLevel;
        this.minX = boundingBox.getMinX();
        this.minY = boundingBox.getMinY();
        this.maxX = boundingBox.getMaxX();
        this.maxY = boundingBox.getMaxY();
        if (categories != null) {
            this.categories = CollectionUtils.toIntArray(categories);
        }
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(minX, minY, maxX, maxY);
    }

    public int[] getCategories() {
        return categories;
    }

    public int getClusterlevel() {
        return clusterlevel;
    }
}
