/*
 * Rebuilds a Poi from a GeoJSON Feature using the same property keys that PoiFeatures.toFeature
 * writes. If any step throws, it logs the feature and returns null, so callers such as
 * PoiListParser can skip that feature.
 */
package app.geojson;

import app.core.AppLog;
import app.poi.Poi;
import app.tour2.TrackInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;

public final class FeatureToPoiConverter {

	public static Poi fromFeature(Feature feature) {
		try {
			Poi poi = new Poi(
					feature.getStringProperty(PoiFeatures.nameKey),
					feature.getNumberProperty(PoiFeatures.categoryKey).intValue(),
					GeoConverter.toGeoPoint(feature.geometry()));
			attachLink(feature, poi);
			// The readonly key carries the visible flag, mirroring how PoiFeatures.toFeature
			// writes it.
			poi.setVisible(feature.getBooleanProperty(PoiFeatures.readonlyKey));
			poi.setDetails(getStringProperty(feature, PoiFeatures.jsonPropsKey));
			return poi;
		} catch (Exception e) {
			AppLog.logErrorLine("Converting feature to poi failed! '" + feature + "'!");
			return null;
		}
	}

	/**
	 * Returns null when the property is absent or is not a JSON primitive, such as an object or
	 * array; otherwise returns its string form.
	 */
	private static String getStringProperty(Feature feature, String propertyName) {
		if (!feature.hasProperty(propertyName)) {
			return null;
		}
		JsonElement property = feature.getProperty(propertyName);
		if (property instanceof JsonPrimitive)
			return property.getAsString();
		else
			return null;
	}

	private static void attachLink(Feature feature, Poi poi) {
		String trackItemUrl = getStringProperty(feature, PoiFeatures.trackItemUrlKey);
		// Features without a track URL get no TrackInfo attached, so the poi's data stays unset.
		if (trackItemUrl == null) return;
		TrackInfo trackInfo = new TrackInfo(trackItemUrl);
		trackInfo.fileName = getStringProperty(feature, PoiFeatures.trackItemFromUrlKey);
		poi.setData(trackInfo);
	}
}
