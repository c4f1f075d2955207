// Stand-in for the MapLibre/Mapbox Android map SDK's Style (with its Builder): not the real renderer; keeps the added sources, layers and images.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Style {

    // The stand-in builds an empty style from it.
    public static class Builder {
        public Builder() {
        }

        Style build() {
            return new Style(null);
        }
    }

    private final String uri;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    public void addImage(String name, Bitmap bitmap) {
        images.put(name, bitmap);
    }

    // A layer with the same id replaces the earlier one.
    public void addLayer(Layer layer) {
        layers.put(layer.getId(), layer);
    }

    // A source with the same id replaces the earlier one.
    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }
}
