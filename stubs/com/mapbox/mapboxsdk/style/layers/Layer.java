// Stand-in for the MapLibre/Mapbox Android map SDK's Layer: not the real renderer; keeps the layer's id, source id, min zoom and properties.
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();
    private float minZoom;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    // The stored visibility value, or a new "visible" value if none was set.
    public PropertyValue<String> getVisibility() {
        PropertyValue<?> visibility = properties.get("visibility");
        if (visibility == null) {
            return new PropertyValue<>("visibility", "visible");
        }
        @SuppressWarnings("unchecked")
        PropertyValue<String> result = (PropertyValue<String>) visibility;
        return result;
    }

    public void setMinZoom(float zoom) {
        this.minZoom = zoom;
    }

    // A value replaces the earlier one with the same name.
    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }
}
