// Stand-in for the MapLibre/Mapbox Android map SDK's CircleLayer: not the real renderer; keeps its properties like every Layer stand-in.
package com.mapbox.mapboxsdk.style.layers;

public class CircleLayer extends Layer {

    public CircleLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public CircleLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
