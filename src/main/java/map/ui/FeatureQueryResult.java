/*
 * Holds the features found by NearestFeatureQuery together with the one closest to the query
 * point. The closest feature is null when the list is empty.
 */
package map.ui;

import com.mapbox.geojson.Feature;

import java.util.List;

public class FeatureQueryResult {
  private final List<Feature> features;
  private final Feature nearestFeature;

  public FeatureQueryResult(List<Feature> features, Feature nearestFeature) {
    this.features = features;
    this.nearestFeature = nearestFeature;
  }

  public List<Feature> getFeatures() {
    return features;
  }

  public Feature getNearestFeature() {
    return nearestFeature;
  }
}
