/*
 * Holds the property keys shared by the Poi-to-Feature and Feature-to-Poi conversions, and builds
 * a point Feature from a Poi, using the poi id as the feature id.
 */
package app.geojson;

import app.poi.Poi;
import app.tour2.TrackInfo;

import com.mapbox.geojson.Feature;

public final class PoiFeatures {

	public static String nameKey = "name";
	public static String categoryKey = "category";
	public static String jsonPropsKey = "json-props";
	public static String readonlyKey = "readonly";
	public static String iconKey = "icon";
	/**
	 * Yields "{icon}", a token naming the icon property. The selected and disabled templates
	 * append a suffix to it.
	 */
	public static String iconTemplate = "{" + iconKey + "}";
	public static String selectedIconTemplate = iconTemplate + "-selected";
	public static String disabledIconTemplate = iconTemplate + "-disabled";
	public static String trackItemUrlKey = "trackItemUrl";
	public static String trackItemFromUrlKey = "trackItemFromUrl";

	public static Feature toFeature(Poi poi) {
		Feature feature = Feature.fromGeometry(GeoPoints.toPoint(poi.getLocation().getCoordinate()), null, poi.getId().toString());
		feature.addStringProperty(nameKey, poi.getName());
		// Hidden pois get the "-disabled" suffix on their icon value, so a display name "cafe"
		// becomes "cafe-disabled".
		feature.addStringProperty(iconKey, poi.getDisplayName() + (poi.isHidden() ? "-disabled" : ""));
		feature.addNumberProperty(categoryKey, poi.getCategory());
		// The readonly key stores the visible flag; FeatureToPoiConverter reads it back into
		// setVisible.
		feature.addBooleanProperty(readonlyKey, poi.isVisible());
		feature.addStringProperty(jsonPropsKey, poi.details());
		// Track link properties are written only when the data is a TrackInfo, and only these are
		// read back as a link.
		if (poi.getData() instanceof TrackInfo) {
			feature.addStringProperty(trackItemUrlKey, ((TrackInfo) poi.getData()).filePath);
			feature.addStringProperty(trackItemFromUrlKey, ((TrackInfo) poi.getData()).fileName);
		}
		return feature;
	}

}
