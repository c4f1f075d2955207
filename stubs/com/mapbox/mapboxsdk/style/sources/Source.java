// Stand-in for the MapLibre/Mapbox Android map SDK's Source: not the real renderer; keeps the source id.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
