/*
 * Turns a PoiSelection into a Mapbox GeoJSON FeatureCollection by mapping each of its pois through
 * PoiFeatures.toFeature, keeping the list order.
 */
package app.geojson;

import app.poi.PoiSelection;

import com.mapbox.geojson.FeatureCollection;

import java.util.stream.Collectors;

public final class FeatureCollectionBuilder {

	public static FeatureCollection toFeatureCollection(PoiSelection poiSelection) {
		return FeatureCollection.fromFeatures(poiSelection.getPois().stream()
				                                      .map(PoiFeatures::toFeature)
				                                      .collect(Collectors.toList()));
	}
}
