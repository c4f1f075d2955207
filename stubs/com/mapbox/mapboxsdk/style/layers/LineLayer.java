// Stand-in for the MapLibre/Mapbox Android map SDK's LineLayer: not the real renderer; keeps its properties like every Layer stand-in.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {

    public LineLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public LineLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
