/*
 * Builds a PoiSelection from a map feature query. Features that fail conversion are skipped, and
 * the poi from the nearest feature is marked as selected.
 */
package app.geojson;

import app.poi.Poi;
import app.poi.PoiSelection;

import com.mapbox.geojson.Feature;

import map.ui.FeatureQueryResult;

public final class PoiListParser {

	public static PoiSelection parsePois(FeatureQueryResult queryResult) {
		PoiSelection poiSelection = new PoiSelection();
		for (Feature feature : queryResult.getFeatures()) {
			Poi poi = FeatureToPoiConverter.fromFeature(feature);
			if (poi == null)
				continue;
			poiSelection.add(poi);
			// This is a reference comparison, so only the exact Feature object reported as nearest
			// is selected.
			if (feature == queryResult.getNearestFeature()) {
				poiSelection.withSelected(poi);
			}
		}
		return poiSelection;
	}
}
