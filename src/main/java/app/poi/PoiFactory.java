/*
 * Builds a Poi or a PoiCluster from a transfer object, copying the id, name, category, coordinates
 * and properties, and marks the result visible.
 */
package app.poi;

import app.geo2.Coordinate;
import app.serial.JsonObject;
import shared.onyx.web.dto.PoiDto;

import java.util.UUID;

public class PoiFactory {

	public static Poi createPoi(final PoiDto poiDto) {
		Poi poi;
		if (poiDto.isCluster()) {
			poi = new PoiCluster();
			final int size = poiDto.getChildCount();
			// A child count below 2 is raised to 2, so 0 or 1 becomes 2.
			poi.setChildCount(size < 2 ? 2 : size);
		} else {
			poi = new Poi(poiDto.getName(), poiDto.getCategory(), new PoiLocation(new Coordinate(poiDto.getLatitude(), poiDto.getLongitue(), 0)));
		}
		if (poiDto.getId() != null && poiDto.getId().length() > 0) {
			// UUID.fromString throws IllegalArgumentException for a malformed id.
			poi.setId(UUID.fromString(poiDto.getId()));
		}
		poi.setName(poiDto.getName());
		poi.setCategory(poiDto.getCategory());
		// Clusters get their location only here, because their constructor sets none.
		poi.setLocation(new PoiLocation(new Coordinate(poiDto.getLatitude(), poiDto.getLongitue(), 0)));
		if (poiDto.getProperties() != null) {
			final JsonObject json = poi.getProperties();
			for (final PoiDto.PropertyEntry pair : poiDto.getProperties()) {
				json.putValue(pair.getName(), pair.getValue());
			}
		}
		poi.setVisible(true);
		return poi;
	}

}
