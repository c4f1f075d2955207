/*
 * Finds rendered map features near a geographic point. The point is projected to screen pixels,
 * and the given layers are queried inside a square of half-width threshold around it. The feature
 * whose converted location projects closest on screen is then picked.
 */
package map.ui;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import app.geojson.GeoConverter;

import java.util.List;

public final class NearestFeatureQuery {

  public static FeatureQueryResult query(
      MapboxMap mapboxMap, LatLng latLng, final int threshold, String... layerIds) {
    final PointF touchPoint = mapboxMap.getProjection().toScreenLocation(latLng);
    // The square's side is 2*threshold. For example, a point at (100,50) with a threshold of 10
    // spans (90,40) to (110,60).
    final RectF touchRect = PointMath.rectAround(mapboxMap.getProjection().toScreenLocation(latLng), threshold);
    final List<Feature> features = mapboxMap.queryRenderedFeatures(touchRect, layerIds);
    return new FeatureQueryResult(features, findNearest(mapboxMap, features, touchPoint));
  }

  private static Feature findNearest(
      MapboxMap mapboxMap, List<Feature> features, PointF toPoint) {
    double minDistance = Double.MAX_VALUE;
    Feature nearestFeature = null;
    for (Feature feature : features) {
      final PointF point = mapboxMap.getProjection().toScreenLocation(GeoConverter.toLatLng(feature));
      // Squared distance keeps the same ordering without needing a square root.
      final double distance = PointMath.squaredDistance(point, toPoint);
      if (distance < minDistance) {
        minDistance = distance;
        nearestFeature = feature;
      }
    }
    return nearestFeature;
  }
}
