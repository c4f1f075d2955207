// Stand-in for the MapLibre/Mapbox Android map SDK's GeoJsonSource: not the real renderer; keeps the last Feature or FeatureCollection it was given.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.GeoJson;

public class GeoJsonSource extends Source {
    private GeoJson data;

    public GeoJsonSource(String id) {
        super(id);
    }

    public void setGeoJson(Feature feature) {
        this.data = feature;
    }

    public void setGeoJson(FeatureCollection collection) {
        this.data = collection;
    }
}
