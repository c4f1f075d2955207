// Stand-in for the MapLibre/Mapbox Android map SDK's SymbolLayer: not the real renderer; keeps its properties like every Layer stand-in.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {

    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public SymbolLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
